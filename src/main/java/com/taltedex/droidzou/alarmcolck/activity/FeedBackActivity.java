/*
 * Hands typed feedback to whatever app the user picks from a chooser for a plain-text ACTION_SEND
 * share, then closes.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dfdshug.sdghu.R;

/** Feedback: the typed text is handed to a mail/share app with ACTION_SEND. */
public class FeedBackActivity extends Activity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackText = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String text = feedbackText.getText().toString().trim();
        // Text that is empty after trimming only shows a toast, and the screen stays open.
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists any app that takes plain text; the subject and body travel in the
        // standard extras.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_subject)));
        finish();
    }
}
