/*
 * Shows an About dialog. AboutDialog reads the running package's version name from the
 * PackageManager and falls back to "N/A" if the lookup fails. It puts that version into the
 * about_body string resource, renders the result as HTML inside a TextView inflated from
 * dialog_about, and makes its links tappable. The dialog is an AlertDialog titled from hint_title,
 * with an OK button that dismisses it.
 */
package com.meltera.enterprisetwo.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;

public class HelpUtils {

    public static class AboutDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PackageManager pm = getActivity().getPackageManager();
            String pkgName = getActivity().getPackageName();
            String versionName;
            try {
                // Flag 0 asks for no extra package details, since only versionName is read.
                versionName = pm.getPackageInfo(pkgName, 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                versionName = "N/A";
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The resource string is read as HTML, so its markup and links become spans rather
            // than literal tags.
            Spanned spanned = Html.fromHtml(getString(R.string.about_body, versionName));
            spannableStringBuilder.append(spanned);
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is null because the AlertDialog supplies the container when the view is
            // passed to setView.
            @SuppressLint("InflateParams") TextView about = (TextView) inflater.inflate(R.layout.dialog_about, null);
            about.setText(spannableStringBuilder);
            // Without LinkMovementMethod, link spans from the HTML would be drawn but would not
            // respond to taps.
            about.setMovementMethod(new LinkMovementMethod());
            return new AlertDialog.Builder(getActivity())
                    .setTitle(MelteRaApplication.getAppContext().getString(R.string.hint_title))
                    .setView(about)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
        }
    }

}
