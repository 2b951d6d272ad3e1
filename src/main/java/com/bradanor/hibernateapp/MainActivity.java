/*
 * Drives the main screen. A big toggle flips the saved "app_running" flag and starts or stops
 * ScreenService, and an expandable list is filled from a string array one item at a time. Views
 * are kept in static fields so that static helpers such as toggleFunction, cannotToggle and
 * updatePercent can update them from other classes, which works only after onCreate has assigned
 * them. All state lives in the "prefs" SharedPreferences, where the full-version SKU doubles as
 * the key recording the purchase. Without that key, banner and interstitial ads are shown; a
 * restored purchase removes them and switches to the full-version UI.
 */
package com.bradanor.hibernateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.leocardz.aelv.library.Aelv;
import com.leocardz.aelv.library.AelvCustomAction;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements InAppBilling.InAppBillingInterface {
    private SharedPreferences sp;
    /**
     * Static so the static helpers below can reach them; they stay null until onCreate assigns
     * them.
     */
    private static Button unlockButton;
    private static TextView magic;
    private static TextView measureText;
    private static TextView text;
    private static ImageButton toggle;
    private static View overlay;
    private static View pomview;
    private static Button btnCancel;

    private SpannableString span;
    private ArrayList<ListItem> listItems;
    public static ListAdapter adapter;
    ListView listView;
    /**
     * Stays 50 until buyFunction sees a stored full-version purchase, which raises it to 120.
     */
    public static int MAX = 50;
    /**
     * Text shown in the disabled state; onCreate sets the free wording and buyFunction replaces
     * it.
     */
    public static String offText;
    public static Activity mActivity;
    static RelativeLayout layWarn;
    /**
     * Used both as the billing product id and as the SharedPreferences key that records the
     * purchase.
     */
    public static final String SKU_fullll="com.bradanor.hibernateapp.full";

    View footer;

    private MoPubView moPubView;
    private LinearLayout adContainer;

    private MoPubInterstitial mInterstitial;
    /**
     * Only load failures are logged; the other callbacks are empty.
     */
    private MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e("MoPub", "onInterstitialFailed "+errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {

        }
    };

    /**
     * Relies on layWarn having been set by onCreate. The "first_overlay" flag is committed as
     * false the first time, so every later call shows only a toast.
     */
    public static void cannotToggle(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // show the warning overlay only the first time
        if (sp.getBoolean("first_overlay", true)) {
            layWarn.setVisibility(View.VISIBLE);
            //save..
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_overlay", false);
            editor.commit();
        } else {
            Toast.makeText(context, R.string.cannot_toggle, Toast.LENGTH_SHORT).show();
        }
    }
    private void addListItems(Context context) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.array);
        addTexts(context, texts, 0);
    }

    /**
     * Adds texts[i] and then, from inside the posted task, texts[i+1], so items are added strictly
     * one after another. This ordering lets the shared span field and measureText keep item i
     * until its task has read them.
     */
    private void addTexts(final Context context, final String[] texts, final int i) {

        // end marks the first line break, and it stays 0 when the text has none or starts with
        // one, which leaves the two spans below empty. For "cpu\nLine2\nLine3", end is 3, so "cpu"
        // is enlarged by 1.1 and raised as superscript.
        int end = 0;
        if (texts[i].indexOf("\n") > 0) {
            end = texts[i].indexOf("\n", end);
        }
        span = new SpannableString(texts[i]);
        span.setSpan(new RelativeSizeSpan(1.1f), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new SuperscriptSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Looks for a second break after the first. In the example it is found at 9, so the text
        // from there to the end shrinks to 0.9; with no second break, indexOf gives -1 and nothing
        // is shrunk.
        int nindex = texts[i].indexOf("\n", end+1);
        if(nindex>end) {
            span.setSpan(new RelativeSizeSpan(0.9f), nindex, texts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        measureText.setText(span);

        // measure the laid-out text before adding the item, then continue with the next one
        measureText.postDelayed(new Runnable() {
            // Posting runs this on a later turn of the main thread, so the first item is added
            // only after onCreate has set the adapter and footer.
            public void run() {
                ListItem listItem = new ListItem(span);
                // Heights are by prefix and converted from dp. A bare "divider" gets 15dp, and a
                // divider with more text gets its measured height plus 15dp. cpu gets 64dp,
                // settings 94dp and hibernate 191dp. Any other row gets 40dp as the first argument
                // and 20dp plus its measured text height as the second.
                if (span.toString().startsWith("divider")) {
                    if (span.toString().equals("divider")) {
                        listItem.setUp(convertDiptoPix(15, context), convertDiptoPix(15, context), false);

                    } else {
                        listItem.setUp(measureText.getHeight() + convertDiptoPix(15, context), measureText.getHeight() + convertDiptoPix(15, context), false);
                    }
                } else {
                    if (span.toString().startsWith("cpu")) {
                        listItem.setUp(convertDiptoPix(64, context), convertDiptoPix(64, context), false);
                    } else {
                        if (span.toString().startsWith("settings")) {
                            listItem.setUp(convertDiptoPix(94, context), convertDiptoPix(94, context), false);
                        } else {
                            if (span.toString().startsWith("hibernate")) {
                                listItem.setUp(convertDiptoPix(191, context), convertDiptoPix(191, context), false);
                            } else {
                                listItem.setUp(convertDiptoPix(40, context), convertDiptoPix(20, context) + measureText.getHeight(), false);
                            }
                        }
                    }
                }

                listItems.add(listItem);
                // Refreshes the list after each single addition, so rows appear progressively.
                adapter.notifyDataSetChanged();
                if (i < texts.length - 1) {
                    addTexts(context, texts, i + 1);
                }
            }
        }, 0);
    }

    /**
     * Does nothing until the purchase flag is stored. Then it switches to the full-version button
     * and text, and redraws the toggle state with the new offText.
     */
    private void buyFunction(){
        if(!sp.getBoolean(SKU_fullll, false)){
         return;
        }
        unlockButton.setBackgroundResource(R.drawable.unlocker_full);
        offText = "Hibernation is disabled\nYou can optimize up to 100%";
        changeUI(sp.getBoolean("app_running", false), this);
        MAX = 120;
    }
    /**
     * The static views are null before onCreate, and the toggle check makes this a no-op then.
     * Each call also shows a toast for the state, including the calls from onCreate and
     * buyFunction.
     */
    private static void changeUI(Boolean running, Context context) {
        if(toggle!=null) {
            if (running) {
                toggle.setImageResource(R.drawable.bon);
                magic.setText(R.string.magic);
                magic.setBackgroundResource(R.color.green_light);
                pomview.setBackgroundResource(R.color.green_light);
                overlay.setBackgroundColor(Color.TRANSPARENT);
                Toast.makeText(context, R.string.running, Toast.LENGTH_SHORT).show();
            } else {
                toggle.setImageResource(R.drawable.boff);
                magic.setText(offText);
                pomview.setBackgroundColor(Color.parseColor("#ffed1b24"));
                magic.setBackgroundColor(Color.parseColor("#ffed1b24"));
                overlay.setBackgroundColor(Color.parseColor("#30000000"));
                Toast.makeText(context, R.string.disabled, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Rounds to the nearest pixel for positive values: 15dp at density 1.5 is 22.5, plus 0.5 gives
     * 23.
     */
    public static int convertDiptoPix(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(dp * metrics.density + 0.5f);
    }

    /**
     * commit writes the flipped flag before it is read back below, so the service action and the
     * UI follow the new value.
     */
    public static void toggleFunction(SharedPreferences sp, Context context) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("app_running", !sp.getBoolean("app_running", false));
        editor.commit();

        if (sp.getBoolean("app_running", false)) {
            Intent svc = new Intent(context, ScreenService.class)
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true);

            context.startService(svc);
        } else {
            Intent svc = new Intent(context, ScreenService.class)
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true);
            context.stopService(svc);
        }
        changeUI(sp.getBoolean("app_running", false), context);
    }

    /**
     * Sums the three opt counters plus 1; for example, 10 + 20 + 5 + 1 shows "36%". The total is
     * returned even when the text view is not set.
     */
    public static int updatePercent() {
        int opt = viewCPU.opt + viewHibernation.opt + viewSettings.opt + 1;
        if (text != null) {
            text.setText(opt + "%");
        }
        return opt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        MoPub.initializeSdk(this, new SdkConfiguration.Builder(getString(R.string.mopub_banner)).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e("MoPub", "init");
            }
        });
        moPubView=findViewById(R.id.moPubBanner);
        adContainer=findViewById(R.id.adContainer);
        requestNewInterstitial();

        sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // If Dialog.show throws, mActivity stays unset and the su command is not run.
        try {
            Dialog.show(MainActivity.this,sp);
            MainActivity.mActivity = this;
            Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            e.printStackTrace();
        }
        offText = getResources().getString(R.string.off_text) + " 50%";
        unlockButton=findViewById(R.id.unlock);
        measureText = findViewById(R.id.measureText);
        magic = findViewById(R.id.magic);
        text = findViewById(R.id.text);
        toggle = findViewById(R.id.bigToggle);
        overlay=findViewById(R.id.overlay);
        pomview = findViewById(R.id.pomview);

        // toggle, magic, overlay and pomview are all assigned just above, so this call updates the
        // views instead of returning early.
        changeUI(sp.getBoolean("app_running", false), this);

        layWarn=findViewById(R.id.layWarn);

        btnCancel=findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layWarn.setVisibility(View.GONE);

            }
        });

        findViewById(R.id.unlockicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockButton.performClick();
                layWarn.setVisibility(View.GONE);

            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layWarn.setVisibility(View.GONE);
                // Starts the billing flow only when the purchase is not stored and the billing
                // client has finished connecting.
                if (!sp.getBoolean(SKU_fullll, false)) {
                    if (inAppBilling.isInitialized()) {
                        inAppBilling.launchBillingFlow(SKU_fullll);
                    } else {
                        Toast.makeText(MainActivity.this, "Please wait... Try it later", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Brings the service in line with the saved flag on every launch.
        if (sp.getBoolean("app_running", false)) {
            Intent svc = new Intent(this, ScreenService.class)
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true);
            startService(svc);
        } else {
            Intent svc = new Intent(this, ScreenService.class)
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true);
            stopService(svc);
        }

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFunction(sp, MainActivity.this);
            }
        });

        listView = findViewById(R.id.list);
        listItems = new ArrayList<>();
        // The adapter must exist before addListItems, since each posted task notifies it.
        adapter = new ListAdapter(this, R.layout.fragment_list_item, listItems);
        new Aelv(false, 100, listItems, listView, adapter, new AelvCustomAction() {
            // Sets the row's arrow to match its open state when the list reports an animation end
            // for that row.
            public void onEndAnimation(int position) {
                ListItem item = listItems.get(position);
                if (listItems.get(position).isOpen()) {
                    item.setDrawable(R.drawable.up);
                } else {
                    item.setDrawable(R.drawable.down);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        addListItems(this);
        footer = View.inflate(this, R.layout.foter, null);
        // Added before setAdapter and not selectable as a list item, so only the footer's own
        // click listener reacts.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        TextView tv=footer.findViewById(R.id.about_hm);
        // If the package lookup fails, everything up to the catch is skipped, including the footer
        // click, buyFunction and the extra service stop.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            tv.setText("Hibernate"+version);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i=new Intent(MainActivity.this,MainFragmentAbout.class);
                    startActivity(i);

                    // The interstitial is shown only to users without the stored purchase, and
                    // only if it has finished loading.
                    if(!sp.getBoolean(SKU_fullll, false)) {
                        showInterAd();
                    }
                }
            });

            buyFunction();
            if (!sp.getBoolean("app_running", false)) {
            Intent svc = new Intent(this, ScreenService.class)
                    .setAction("com.root.battery.saver.ScreenService")
                    .putExtra("first", true);
            stopService(svc);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tv.setText("Hibernate");
        }

        // For buyers, the banner view is destroyed instead of loaded.
        if (!sp.getBoolean(SKU_fullll, false)) {
            addAdBanner();
        }else{
            if(moPubView!=null){
                moPubView.destroy();
            }
        }
        // Created last, so its callbacks arrive only after the views and adapter are ready.
        inAppBilling=new InAppBilling(this,this);
        inAppBilling.startConnection();

    }

    @Override
    public void onDestroy() {
        inAppBilling.destroy();
        if (moPubView != null) moPubView.destroy();
        if (mInterstitial != null) mInterstitial.destroy();
        super.onDestroy();
    }

    private void addAdBanner(){
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Log.e("MoPub", "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.e("MoPub", "void onBannerFailed "+errorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Log.e("MoPub", "onBannerClicked");
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Log.e("MoPub", "onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Log.e("MoPub", "onBannerCollapsed");
            }
        });
        moPubView.loadAd();
    }

    /**
     * Dropping the interstitial reference makes showInterAd do nothing from now on.
     */
    private void removeAds() {
        Log.e("Removing Ads", "From remove Ads...");
        if(moPubView!=null){
            moPubView.destroy();
        }
        adContainer.removeAllViews();
        if (mInterstitial != null) {
            mInterstitial = null;
        }
    }

    public void requestNewInterstitial() {
        mInterstitial = new MoPubInterstitial(MainActivity.this, getString(R.string.mopub_interstitial));
        mInterstitial.setInterstitialAdListener(interstitialAdListener);
        mInterstitial.load();

    }

    /**
     * No-op when no interstitial exists or it is not ready yet.
     */
    public void showInterAd() {
        if (mInterstitial != null) {
            if(mInterstitial.isReady()){
                mInterstitial.show();
            }
        }
    }

    private InAppBilling inAppBilling;
    @Override
    public void onBillingInitialized() {
        Log.e("MainActivity","onBillingInitialized");

    }

    /**
     * Acknowledges each purchase, then stores every owned SKU as a true flag. apply updates the
     * in-memory prefs at once, so buyFunction sees the flag when it runs. An empty list stores and
     * unlocks nothing.
     */
    @Override
    public void onPurchaseHistoryRestored(List<Purchase> purchases) {
        Log.e("MainActivity","onPurchaseHistoryRestored");
        for(Purchase purchase : purchases)
            inAppBilling.acknowledgePurchaseNonConsumable(purchase);

        List<String> listSku = new ArrayList<>();
        for (Purchase purchase : purchases) {
            listSku.addAll(purchase.getSkus());
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String str : listSku) {
            editor.putBoolean(str, true);
        }
        editor.apply();
        for (String str : listSku) {
            if (SKU_fullll.equalsIgnoreCase(str)) {
                // removeAds and buyFunction change views, so they are posted to the UI thread,
                // with one post per matching SKU entry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeAds();
                        buyFunction();
                    }
                });
            }
        }

    }
}
