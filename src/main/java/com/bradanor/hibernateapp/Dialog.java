/*
 * Shows two MaterialDialog popups: a rating prompt gated by a call counter kept in the given
 * preferences, and a support dialog whose two text views open the store page or an email chooser.
 * Each dialog is kept in a static field so its button listeners can dismiss it after show()
 * returns; a later call overwrites that field.
 */
package com.bradanor.hibernateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import me.drakeet.materialdialog.MaterialDialog;

public class Dialog {
    private static MaterialDialog ratingDialog,supportDialog;
    public static void show(final Context context, final SharedPreferences sp) {
        int dcount = sp.getInt("dialogCount", 0);
        // The first three calls only bump the counter, storing 1, 2 and 3. The fourth call reads 3
        // and shows the dialog, and every later call does too until a button stores 333.
        if (dcount < 3) {
            if (dcount == 0){
                // Runs once, on the very first call, while the counter is still 0.
                WorkHibernation.setFirstTime(context);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("dialogCount", dcount + 1);
            editor.commit();
        } else if (dcount != 333) {
            ratingDialog = new MaterialDialog(context)
                    .setTitle(R.string.title)
                    .setMessage(R.string.text)
                    .setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String appPackageName = context.getPackageName();
                            try {
                                // The counter is committed and the dialog dismissed before the
                                // store is opened, so the prompt stays answered even when the
                                // market intent fails and the web URL is used.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("dialogCount", 333);
                                editor.commit();
                                ratingDialog.dismiss();
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("dialogCount", 333);
                            editor.commit();
                            ratingDialog.dismiss();
                        }
                    });
            ratingDialog.show();
        }
    }

    public static void showSupportDialog(final Context context) {
        View v = View.inflate(context, R.layout.about_dia, null);
        supportDialog = new MaterialDialog(context)
                .setContentView(v)
                .setCanceledOnTouchOutside(true);
        supportDialog.show();
        TextView thanks = v.findViewById(R.id.thanks);
        TextView problem = v.findViewById(R.id.problem);
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    // Dismissal happens only after the market intent starts; on the web fallback
                    // the dialog stays open.
                    supportDialog.dismiss();
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                // subject is prefilled.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hibernate Problem");
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                supportDialog.dismiss();
            }
        });
    }
}
