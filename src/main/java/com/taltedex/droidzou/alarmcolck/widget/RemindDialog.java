/*
 * Dialog that lets the user pick one of seven delay options from a radio group and reports the
 * chosen index through DelayListener. The caller passes a one-element int array whose slot 0 holds
 * the current choice. initView checks the matching button, and onCheckedChanged writes each new
 * choice back into that same array. The positive button then hands selection[0] to the listener
 * and dismisses. Because the array belongs to the caller, a changed choice is visible there even
 * when the dialog is cancelled instead of confirmed.
 */
package com.taltedex.droidzou.alarmcolck.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.util.ClickStatistics;

/**
 * 延后设置提醒
 */

public class RemindDialog extends Dialog implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Context context;
    private DelayListener listener;
    /**
     * Single-slot holder shared with the caller; slot 0 is the chosen index, written as 0 to 6 by
     * onCheckedChanged.
     */
    private int[] selection;

    public RemindDialog(Context context, int theme, DelayListener listener, int[] selection) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.selection = selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();
    }

    //  界面初始化
    private void initView() {

        // Layout is inflated with no parent, so setContentView supplies the dialog's own frame.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_later, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Width is 85% of the screen width, truncated to int; for example 1080 px gives 918
            // px.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            params.width = width;
            dialogWindow.setAttributes(params);
        }

        // 允许取消
        this.setCancelable(true);

        RadioGroup radioGroup = view.findViewById(R.id.remind_radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        view.findViewById(R.id.remind_positive).setOnClickListener(this);
        view.findViewById(R.id.remind_negative).setOnClickListener(this);

        RadioButton r0 = view.findViewById(R.id.r0);
        RadioButton r1 = view.findViewById(R.id.r1);
        RadioButton r2 = view.findViewById(R.id.r2);
        RadioButton r3 = view.findViewById(R.id.r3);
        RadioButton r4 = view.findViewById(R.id.r4);
        RadioButton r5 = view.findViewById(R.id.r5);
        RadioButton r6 = view.findViewById(R.id.r6);

        // Checks the button for the stored index; any value outside 0 to 6 leaves every button
        // unchecked. The group listener is already attached, so checking a button here also runs
        // onCheckedChanged, which writes the same index back and records a statistics event.
        switch (selection[0]) {
            case 0:
                r0.setChecked(true);
                break;
            case 1:
                r1.setChecked(true);
                break;
            case 2:
                r2.setChecked(true);
                break;
            case 3:
                r3.setChecked(true);
                break;
            case 4:
                r4.setChecked(true);
                break;
            case 5:
                r5.setChecked(true);
                break;
            case 6:
                r6.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remind_positive:
                // Only confirmation calls the listener; the negative button and cancelling just
                // dismiss.
                listener.onDelaySelected(selection[0]);
                dismiss();
                break;
            case R.id.remind_negative:
                dismiss();
                break;
            default:
                break;
        }
    }

    // 选中回调
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Recorded on every change of the checked button, before the index is stored.
        ClickStatistics.onEvent(getContext(),"clock10","稍后提醒");

        // Maps the checked button id back to its index; an id not listed leaves selection[0]
        // unchanged.
        switch (checkedId) {
            case R.id.r0:
                selection[0] = 0;
                break;
            case R.id.r1:
                selection[0] = 1;
                break;
            case R.id.r2:
                selection[0] = 2;
                break;
            case R.id.r3:
                selection[0] = 3;
                break;
            case R.id.r4:
                selection[0] = 4;
                break;
            case R.id.r5:
                selection[0] = 5;
                break;
            case R.id.r6:
                selection[0] = 6;
                break;
        }
    }

    /**
     * Receives selection[0] when the user confirms.
     */
    public interface DelayListener {
        void onDelaySelected(int position);
    }

}
