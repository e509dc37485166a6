/*
 * Confirmation dialog that hands the user's answer to an IDialogListener. The listener-taking
 * constructors store the texts and flags. onCreate inflates the layout, shows the reason field
 * when a message is given, and hides the report button unless reporting is on. Both the yes and
 * report buttons close the dialog and then call accept with the typed reason, or with an empty
 * string when there is no message.
 */
package com.app.findmycrush.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.findmycrush.R;

public class CustomDialog extends Dialog {
    SaldoTextView cancelDialog, yes, reportBlock;
    AppCompatTextView dialogtitle;
    AppCompatEditText reason;

    String title;
    String msg;
    boolean cancelable;
    boolean reportSpam;
    IDialogListener iDialogListener;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Leaves the report button off.
     */
    public CustomDialog(Context context, IDialogListener iDialogListener, String title, String msg, boolean cancelable) {
        this(context, iDialogListener, title, msg, cancelable, false);

    }

    public CustomDialog(Context context, IDialogListener iDialogListener, String title, String msg, boolean cancelable, boolean report) {
        super(context);
        this.iDialogListener = iDialogListener;
        this.title = title;
        this.msg = msg;
        this.cancelable = cancelable;
        // Applied at once, so the flag decides whether the back key can cancel the dialog.
        setCancelable(cancelable);
        this.reportSpam = report;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);
        cancelDialog = findViewById(R.id.cancel);
        yes = findViewById(R.id.yes);
        reportBlock = findViewById(R.id.reportBlock);
        dialogtitle = findViewById(R.id.dialogtitle);
        reason = findViewById(R.id.reason);
        // msg is read without a null check here and in both click handlers, so it must be
        // non-null; the constructors that take no listener leave it null. A non-empty msg replaces
        // the title text.
        if (!msg.isEmpty()) {
            dialogtitle.setText(msg);
            reason.setVisibility(View.VISIBLE);
        }
        if (!reportSpam) {
            reportBlock.setVisibility(View.GONE);
            yes.setText("Yes");
        }
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancel() and the ones below are the dialog's own cancel, not
                // IDialogListener.cancel, which nothing in this class calls.
                cancel();
            }
        });
        reportBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iDialogListener != null) {
                    if (!msg.isEmpty()) {
                        String r = reason.getText().toString();
                        cancel();
                        iDialogListener.accept(r);
                    } else {
                        cancel();
                        iDialogListener.accept("");
                    }
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iDialogListener != null) {
                    if (!msg.isEmpty()) {
                        String r = reason.getText().toString();
                        cancel();
                        iDialogListener.accept(r);
                    } else {
                        cancel();
                        iDialogListener.accept("");
                    }
                }
            }
        });
    }

}
