/*
 * Builds a hibernate settings panel whose four toggle buttons flip boolean flags kept in the
 * private "prefs" store under the keys Swifi, Sbt, Sdata and Ssync. A click that would turn a flag
 * on first asks checkMaximum whether MainActivity.updatePercent() plus 8 would exceed
 * MainActivity.MAX, and stays unchanged if so. After each committed change, update redraws the
 * icons and recomputes opt. Views and prefs sit in static fields, so getSettingsView must run
 * before any click or update. A tappable help line switches between a short heading and the full
 * text of item 8 of R.array.array.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class viewSettings {
    /**
     * Set by each getSettingsView call and read by update, so only the most recently inflated
     * panel gets its icons redrawn.
     */
    private static ImageButton wifiButton, bluetoothButton, dataButton, syncButton;
    private static TextView expandText;
    private static TextView headerTitle;
    private static boolean settingsVisible = false;
    private static ListViewHolder textHolder;

    /**
     * Ranges from 0 to 33; update rescales the share of enabled flags onto this range.
     */
    public static int opt;
    private static TextView dataLabel;

    private static SharedPreferences prefs;


    // Compare the value about to be added to the maximum to see if addition
    // should be allowed.
    // Return the result of that comparison.
    private static boolean checkMaximum(boolean subtract, Context context)
    {
        // A click that turns a flag off (subtract true) skips the check and always yields false,
        // so a user can always disable a setting.
        boolean atMaximum = false;

        if(!subtract)
        {
            // Each enabling costs 8: if updatePercent() returned 30 and MAX were 35, then 38 > 35,
            // so cannotToggle is called and the click is refused.
            if (!((MainActivity.updatePercent() + 8) > MainActivity.MAX))
            {
                atMaximum = false;
            }
            else
            {
                MainActivity.cannotToggle(context);
                atMaximum = true;
            }
        }

        return atMaximum;
    }



    public static View getSettingsView(LayoutInflater inflater, final Context context)
    {
        // Listeners read this static field, so every panel built from the same context acts on one
        // shared store.
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.button_settings, null);

        wifiButton = view.findViewById(R.id.b1);
        bluetoothButton = view.findViewById(R.id.b2);
        dataButton = view.findViewById(R.id.b3);
        syncButton = view.findViewById(R.id.b4);


        headerTitle = view.findViewById(R.id.header);
        headerTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
        headerTitle.setText("HIBERNATE SETTINGS");

        dataLabel = view.findViewById(R.id.data);

        // From Lollipop on, the data toggle and its label are hidden, but a stored Sdata value of
        // true still counts in update's weight.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dataButton.setVisibility(View.GONE);
            dataLabel.setVisibility(View.GONE);
        }

        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag value is passed as subtract: if it is already on, this click
                // turns it off and needs no limit check.
                boolean atMax = checkMaximum(prefs.getBoolean("Swifi", false), context);

                if(!atMax) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("Swifi", !prefs.getBoolean("Swifi", false));
                    // commit writes synchronously, so update, called next, already reads the
                    // flipped value.
                    editor.commit();
                    update(prefs, context);
                }
            }
        });

        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean atMax = checkMaximum(prefs.getBoolean("Sbt", false), context);

                if(!atMax) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("Sbt", !prefs.getBoolean("Sbt", false));
                    editor.commit();
                    update(prefs, context);
                }
            }
        });

        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean atMax = checkMaximum(prefs.getBoolean("Sdata", false), context);

                if(!atMax) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("Sdata", !prefs.getBoolean("Sdata", false));
                    editor.commit();
                    update(prefs, context);
                }
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean atMax = checkMaximum(prefs.getBoolean("Ssync", false), context);

                if(!atMax) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("Ssync", !prefs.getBoolean("Ssync", false));
                    editor.commit();
                    update(prefs, context);
                }
            }
        });


        RelativeLayout wrap = view.findViewById(R.id.rl);

        expandText = view.findViewById(R.id.tt);
        textHolder = new ListViewHolder (expandText);
        textHolder.setViewWrap(wrap);

        // Needs at least nine items in the array and at least 17 characters in item 8, or the
        // index or substring call throws.
        String[] intro = context.getResources().getStringArray(R.array.array);
        SpannableString helpIntro = new SpannableString(intro[8].substring(0, 17) );
        // A relative size of 1 leaves the 17-character heading at normal size, matching the
        // collapsed text set again in the click handler.
        helpIntro.setSpan (new RelativeSizeSpan(1f), 0, 17, 0);
        textHolder.getTextView().setText(helpIntro);
        expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
        // Reset here so the static flag agrees with the collapsed text this new panel starts with.
        settingsVisible = false;

        expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settingsVisible is static; each newly inflated panel starts collapsed.
                if(settingsVisible)
                {
                    // Collapsing rebuilds the same 17-character heading as initial setup and
                    // restores the down arrow.
                    String[] intro = context.getResources().getStringArray(R.array.array);
                    SpannableString helpIntro = new SpannableString(intro[8].substring(0, 17));
                    helpIntro.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                    expandText.setText(helpIntro);
                    expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                    settingsVisible = false;

                }
                else
                {

                    String[] help = context.getResources().getStringArray(R.array.array);
                    SpannableString helpDetails = new SpannableString(help[8]);

                    // Matches on the default locale's language name in English, so one branch at
                    // most applies. Other languages show the full text with no spans.
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("english")) {
                        // The heading keeps its size, the body shrinks to 93%, and the tail from
                        // 135 is at 87% and italic. Spans end at length minus 1, so the last
                        // character keeps its normal style.
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 18, 135, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 135, helpDetails.length()-1, 0);
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 135, helpDetails.length() - 1, 0);
                    }

                    // Offsets are tuned to each translation's length; setSpan throws if an end
                    // passes the string length.
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("portuguese")){
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 18, 125, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 126, helpDetails.length()-1, 0);
                        // In this language the italic part starts at 161, later than the smaller
                        // size that starts at 126.
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 161, helpDetails.length() - 1, 0);
                    }

                    if(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("italian")){
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 18, 152, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 152, helpDetails.length()-1, 0);
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 152, helpDetails.length() - 1, 0);

                    }
                    if(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("spanish")){
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 18, 139, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 140, helpDetails.length()-1, 0);
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 140, helpDetails.length() - 1, 0);

                    }
                    if(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("Russian")){
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 161, helpDetails.length()-1, 0);
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 161, helpDetails.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("german")){
                        // The German heading spans 20 characters, so the body offsets shift to
                        // start at 21.
                        helpDetails.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.93f), 21, 147, 0);
                        helpDetails.setSpan(new RelativeSizeSpan(0.87f), 148, helpDetails.length()-1, 0);
                        helpDetails.setSpan(new StyleSpan(Typeface.ITALIC), 148, helpDetails.length() - 1, 0);
                    }



                    expandText.setText(helpDetails);
                    // Shows the up arrow and marks the panel expanded, so the next tap takes the
                    // collapsing branch.
                    expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
                    settingsVisible =true;
                }
            }
        });

        // Draws the icons from the stored flags before the view is returned, so they match
        // preferences at first display.
        update(prefs, context);

        return view;
    }


    private static void update(SharedPreferences prefs, Context context) {
        // weight counts the enabled flags; maxWeight gains 1 per flag in both branches, so it
        // always ends at 4.
        float weight = 0;
        float maxWeight = 0;

        if(prefs.getBoolean("Swifi", false)) {
            wifiButton.setImageResource(R.drawable.wifi_on);
            weight += 1;
            maxWeight += 1;
        }
        else {
            wifiButton.setImageResource(R.drawable.wifi_off);
            maxWeight += 1;
        }

        if(prefs.getBoolean("Sbt", false)) {
            bluetoothButton.setImageResource(R.drawable.bt_on);
            weight += 1;
            maxWeight += 1;
        }
        else {
            bluetoothButton.setImageResource(R.drawable.bt_off);
            maxWeight += 1;
        }

        // Even when hidden on Lollipop or later, the data button still gets its icon set and its
        // flag still counts.
        if(prefs.getBoolean("Sdata", false)) {
            dataButton.setImageResource(R.drawable.data_on);
            weight += 1;
            maxWeight += 1;
        }
        else {
            dataButton.setImageResource(R.drawable.data_off);
            maxWeight += 1;
        }

        if(prefs.getBoolean("Ssync", false)) {
            syncButton.setImageResource(R.drawable.sync_on);
            weight += 1;
            maxWeight += 1;
        }
        else {
            syncButton.setImageResource(R.drawable.sync_off);
            maxWeight += 1;
        }

        // With two of four flags on, 33 × 0.5 = 16.5, and the cast truncates it to 16; all on
        // gives 33 and none gives 0.
        opt = (int) (33 * (weight / maxWeight));

        // Runs after opt is assigned, so this call sees the newly computed value.
        MainActivity.updatePercent();
    }
}
