/*
 * Dialog that shows the given label in an edit field and, when OK is pressed, passes the field's
 * text to the listener; both OK and Cancel then dismiss it.
 */
package com.taltedex.droidzou.alarmcolck.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dfdshug.sdghu.R;

/**
 * Edits an alarm's label.
 */
public class LabelDialog extends Dialog implements View.OnClickListener {

    public interface LabelDialogListener {
        void onLabelSet(String label);
    }

    private final LabelDialogListener listener;
    private final String label;
    private EditText labelEdit;

    public LabelDialog(Context context, int theme, LabelDialogListener listener, String label) {
        super(context, theme);
        this.listener = listener;
        this.label = label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_label);
        // The field exists only after setContentView in onCreate, so the initial label is written
        // here rather than in the constructor.
        labelEdit = findViewById(R.id.label_edit);
        labelEdit.setText(label);
        findViewById(R.id.label_ok).setOnClickListener(this);
        findViewById(R.id.label_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.label_ok) {
            listener.onLabelSet(labelEdit.getText().toString());
        }
        // Dismissal runs for every clicked view; the listener is called first, and only for OK.
        dismiss();
    }
}
