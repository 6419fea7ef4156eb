/*
 * Shows a modal dialog with a title, a message and one close button. The constructor only stores
 * the two strings. onCreate runs when the dialog is first shown: it inflates the layout and copies
 * the strings into the views, so the text is fixed at construction. Back presses and outside
 * touches are disabled, which leaves the button as the only way to dismiss it.
 */
package com.talreria.mybank;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

public class CommonErrorDialog extends Dialog {

    TextView messageTv, titleTv;
    Button close;
    Activity activity;
    String title, message;

    public CommonErrorDialog(Activity context, String title, String message) {
        super(context);
        activity = context;
        this.title = title;
        this.message = message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_error_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        titleTv = findViewById(R.id.title);
        close = findViewById(R.id.closeBtn);
        messageTv = findViewById(R.id.message);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        titleTv.setText(title);
        messageTv.setText(message);
    }
}
