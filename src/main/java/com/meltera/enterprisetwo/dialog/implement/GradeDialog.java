package com.meltera.enterprisetwo.dialog.implement;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.meltera.enterprisetwo.R;

import unnamed.ToastUtil2;

/**
 * 好评对话框: asks the user to rate the app and opens its page in the installed app market.
 */
public class GradeDialog extends AlertDialog {

    public GradeDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.grade_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.grade_go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil2.showToastRes(context, R.string.grade_no_market);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
