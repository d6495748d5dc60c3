/*
 * Shows the pro subscription screen and keeps it in step with the stored subscription state.
 * onCreate binds the views, registers a SharedPreferences listener and calls refreshBillingUi.
 * That method picks between the purchase options and the already-purchased layout, sets the trial
 * promo text, and last swaps in an unavailable message when billing cannot run. The buy buttons
 * hand a SKU from BillingManager to the shared BillingClient. The screen learns of a purchase only
 * when one of two subscription preference keys changes; the listener then redraws, logs one
 * analytics event, reports result 10 to a caller that passed a request code, and finishes.
 */
package com.selroza.general;

import app.settings.BillingManager;
import app.settings.ThemedActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroza.R;

import app.util2.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InAppBillingActivity extends ThemedActivity {
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private SharedPreferences prefs;

    /**
     * Taken from the application's BillingManager rather than created here, so this screen
     * launches flows on the client that manager holds.
     */
    private com.android.billingclient.api.BillingClient billingClient;

    /**
     * The buy buttons do nothing while this list is null or empty. It is read once in onCreate, so
     * later changes are seen only if BillingManager alters that same object.
     */
    private List productList;

    private Button buyMonthlyButton;
    private Button buyYearlyButton;
    private Button closeButton;
    private Button wishListButton;
    private Button manageSubscriptionButton;
    private RelativeLayout buyBar;
    private TextView playUnavailableText;
    private TextView titleText;
    private TextView trialPromoText1;
    private TextView trialPromoText2;

    /**
     * Screen name sent with every button event through AppUtils.logEvent.
     */
    String screenName= "billing_activity";

    /**
     * Guards logPurchaseEvent, because the listener reacts to either of two keys and can fire more
     * than once while the user is pro.
     */
    private boolean purchaseEventSent;

    private void showPlayUnavailableIfNeeded() {

        if (MyApplication.getBillingManager().isBillingUnavailable()) {
            showPlayUnavailableState();
        }
    }

    private void logPurchaseEvent(int reqCode) {
        if (!purchaseEventSent) {
            Bundle bundle = new Bundle();

            // Monthly wins when both flags are set; with neither flag the type is an empty string.
            String type =
                    (AppUtils.isMonthlySubscribed()
                            ? "monthly"
                            : (AppUtils.isYearlySubscribed()
                            ? "yearly"
                            : ""));
            bundle.putString("type_v01", AppUtils.truncate(type, 100));

            String reason = "";

            // reqCode is the caller's "requestCode" extra: 0 gives "general", codes 11, 12 and 19
            // to 21 each map to one localized string, and any other code leaves the reason empty.
            if (reqCode == 0) {
                reason = "general";
            }

            else if (reqCode == 11) {
                reason =
                        MyApplication
                                .getAppContext()
                                .getResources()
                                .getString(R.string.preferences_say_exercise_name);
            }

            else if (reqCode == 12) {
                reason = MyApplication
                        .getAppContext()
                        .getResources()
                        .getString(R.string.preferences_dont_say_selroza);
            }

            else if (reqCode == 19) {
                reason = AppUtils.getString(R.string.preferences_sound_mode_yoga);
            }

            else if (reqCode == 20) {
                reason = AppUtils.getString(R.string.preferences_keep_music_volume);
            }

            else if (reqCode == 21) {
                reason = AppUtils.getString(R.string.preferences_touch_screen_to_pause);
            }

            // Both parameters are capped at 100 characters through AppUtils.truncate before
            // logging.
            bundle.putString("reason_v01", AppUtils.truncate(reason, 100));

            FirebaseAnalytics analytics = MyApplication.getAnalytics();
            // With no analytics instance the event is skipped, yet the flag below is still set, so
            // it is not retried for this screen.
            if (analytics != null) {
                analytics.logEvent("subscription_purchased", bundle);
            }
            purchaseEventSent = true;
        }
    }

    /**
     * hide=true hides the first promo line, then reaches the last statement and hides the second.
     * Otherwise the current time is compared with a fixed cutoff parsed from a literal. Before the
     * cutoff, both lines get trial texts and the method returns early, leaving the second line as
     * it was. After it, only the first line gets a text and the second is hidden. No branch sets
     * either view back to VISIBLE, so a line hidden once stays hidden on later refreshes.
     */
    private void setTrialPromoVisibility(boolean hide) {
        if (hide) {
            trialPromoText1.setVisibility(View.GONE);
        } else {

            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date trialEndDate = new Date();
            try {
                // If parsing fails, the cutoff stays at the moment just before. currentDate, taken
                // later, is then not before it, so the after-cutoff text is shown.
                trialEndDate = formatter.parse("01/06/2021");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date currentDate = new Date();

            if (currentDate.before(trialEndDate)) {
                trialPromoText1.setText(
                        AppUtils.getString(R.string.billing_trial_1));

                trialPromoText2.setText(
                        AppUtils.getString(R.string.billing_trial_2));
                return;
            }
            else {
                trialPromoText1.setText(
                        AppUtils.getString(R.string.billing_trial_3));
            }
        }
        trialPromoText2.setVisibility(View.GONE);
    }

    private void showOfflineState() {
        buyMonthlyButton.setVisibility(View.GONE);
        buyYearlyButton.setVisibility(View.GONE);

        setTrialPromoVisibility(true);

        playUnavailableText.setVisibility(View.VISIBLE);
        playUnavailableText.setText(
                AppUtils.getString(R.string.billing_offline));
    }

    private void showPlayUnavailableState() {
        buyMonthlyButton.setVisibility(View.GONE);
        buyYearlyButton.setVisibility(View.GONE);

        setTrialPromoVisibility(true);

        playUnavailableText.setVisibility(View.VISIBLE);
        playUnavailableText.setText(
                AppUtils.getString(R.string.billing_google_play_unavailable));
    }

    private void showPurchaseOptions() {
        buyMonthlyButton.setVisibility(View.VISIBLE);
        buyYearlyButton.setVisibility(View.VISIBLE);

        playUnavailableText.setVisibility(View.GONE);

        // Either null price switches to the offline state, which hides both buttons. So even when
        // one price is known, the screen never offers that plan alone.
        if (MyApplication.getBillingManager().getMonthlyPrice() != null) {
            buyMonthlyButton.setText(
                MyApplication.getBillingManager().getMonthlyPrice()
                + "/"
                + getResources()
                    .getString(R.string.billing_subscription_month));
        }
        else {
            showOfflineState();
        }

        if (MyApplication.getBillingManager().getYearlyPrice() != null) {
            buyYearlyButton.setText(
                MyApplication.getBillingManager().getYearlyPrice()
                + "/"
                + getResources()
                        .getString(R.string.billing_subscription_year));
        }
        else {
            showOfflineState();
        }

        // Titles are set even in the offline case, since the offline state only touches the
        // buttons, promo and message text.
        titleText.setText(
                MyApplication.getAppContext()
                        .getResources()
                        .getString(R.string.billing_title));

        closeButton.setText(
                MyApplication.getAppContext()
                    .getResources()
                    .getString(R.string.billing_not_now));
    }

    private void showAlreadyPurchasedState() {
        buyBar.setVisibility(View.GONE);
        playUnavailableText.setVisibility(View.GONE);

        titleText.setText(
                MyApplication.getAppContext()
                    .getResources()
                    .getString(R.string.billing_title_purchased));
        closeButton.setText(
                MyApplication.getAppContext()
                        .getResources()
                        .getString(R.string.billing_not_now_purchased));
    }

    private void refreshBillingUi() {
        // isProUser decides the layout; the trial promo and the unavailable check run after it and
        // override what either state set.
        if (!AppUtils.isProUser(this)) {
            showPurchaseOptions();
        }
        else {
            showAlreadyPurchasedState();
        }

        setTrialPromoVisibility(false);

        // Runs last so the unavailable state hides the buy buttons even after showPurchaseOptions
        // has made them visible.
        showPlayUnavailableIfNeeded();
    }

    public void registerPrefsListener() {
        // Kept in a field because SharedPreferences holds registered listeners only through weak
        // references, so a listener kept only in a local variable could be collected and stop
        // firing.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the two subscription keys matter; other preference writes pass through
                // untouched.
                if (MyApplication.getAppContext().getString(R.string.preferences_billing_subscription_monthly).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_billing_subscription_yearly).equals(key)) {


                    // The UI is redrawn on any change to those keys, including one that ends a
                    // subscription. The log, result and finish happen only when the user is now
                    // pro.
                    refreshBillingUi();

                    if (AppUtils.isProUser(InAppBillingActivity.this)) {
                        int requestCode = getIntent().getIntExtra("requestCode", 0);
                        logPurchaseEvent(requestCode);

                        // Result 10 is sent only for a nonzero request code. Code 0, the default,
                        // sets no result.
                        if (requestCode != 0) {
                            setResult(10, new Intent());
                        }

                        finish();
                    }
                }
            }
        };

        // Uses the default preferences of the application context, the same file MyApplication
        // migrates.
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.in_app_billing);

        billingClient = MyApplication.getBillingManager().getBillingClient();

        productList = MyApplication.getBillingManager().getSkuDetailsList();

        buyMonthlyButton = (Button) findViewById(R.id.buttonProMonthly);
        buyYearlyButton = (Button) findViewById(R.id.buttonProYearly);
        playUnavailableText = (TextView) findViewById(R.id.google_play_unavailable);
        closeButton = (Button) findViewById(R.id.btn_close);
        manageSubscriptionButton = (Button) findViewById(R.id.manageSubscriptionButton);
        wishListButton = (Button) findViewById(R.id.billing_feature_wish_list_button);

        buyBar = (RelativeLayout) findViewById(R.id.button_bar_buy);

        titleText = (TextView) findViewById(R.id.billing_title);

        trialPromoText1 = (TextView) findViewById(R.id.text_trial_promo_1);
        trialPromoText2 = (TextView) findViewById(R.id.text_trial_promo_2);

        // Registered only after every view is bound, because the callback redraws them.
        registerPrefsListener();


        buyMonthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.logEvent(screenName, "pro_monthly");

                // Without product details the click is only logged and no purchase flow starts.
                if (productList != null && !productList.isEmpty()) {
                    com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                            .setSkuDetails(BillingManager.getMonthlySku())
                            .build();
                    // The flow's outcome is not acted on here; completion reaches this screen
                    // through the preference listener.
                    billingClient.launchBillingFlow(InAppBillingActivity.this, flowParams).getResponseCode();
                }
            }
        });

        buyYearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(screenName, "pro_yearly");

                if (productList != null && !productList.isEmpty()) {
                    com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                            .setSkuDetails(BillingManager.getYearlySku())
                            .build();
                    billingClient.launchBillingFlow(InAppBillingActivity.this, flowParams).getResponseCode();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.logEvent(screenName, "close");

                finish();
            }
        });

        manageSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.logEvent(screenName, "manage_subscription");

                // Opens the store page for the yearly product when that flag is set, otherwise for
                // the monthly one, including when neither is held.
                AppUtils.openSubscriptionsPage(
                        InAppBillingActivity.this,
                        AppUtils.isYearlySubscribed()
                                ? "selroza.subs_pro_yearly"
                                : "selroza.subs_pro_monthly");
            }
        });

        wishListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(screenName, "feature_wishlist");

                AppUtils.openUrl(
                        InAppBillingActivity.this,
                        MyApplication.getAppContext().getResources().getString(R.string.url_feature_wishlist));
            }
        });

        // Draws the initial state once the listeners are in place; later changes arrive through
        // the preference listener.
        refreshBillingUi();
    }
}
