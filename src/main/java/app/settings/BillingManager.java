/*
 * Tracks whether the user holds one of two Play subscriptions and mirrors that into shared
 * preferences. The constructor registers the instance with MyApplication and connects the
 * BillingClient. After a successful setup it loads product details for the monthly and yearly ids,
 * and only once those arrive does it query owned subscriptions. Each matching owned purchase goes
 * through handlePurchase, which acknowledges it if needed and records the plan flag; finding none
 * resets the pro-only settings. Purchase updates from the client reach onPurchasesUpdated and go
 * to the same handlePurchase, while prices and product details stay null until the details query
 * succeeds.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selroza.R;
import com.selroza.general.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtils;

public class BillingManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private Context context;
    private Handler handler;
    private SharedPreferences preferences;

    /**
     * Static, so the details from the latest successful query can be read through the static
     * getters without a manager reference, and a later instance overwrites them.
     */
    private static SkuDetails monthlySku;
    private static SkuDetails yearlySku;
    /**
     * Formatted prices copied from the product details; each stays null until a details response
     * is OK and contains that product id.
     */
    private String monthlyPrice;
    private String yearlyPrice;
    /**
     * Stored before the response code is checked, so after a failed query it holds whatever list
     * the client passed, possibly null.
     */
    private List skuDetailsList;
    public static SkuDetails getMonthlySku() {
        return monthlySku;
    }
    public static SkuDetails getYearlySku() {
        return yearlySku;
    }

    /**
     * Clears both subscription flags whatever the result, then switches off the pro-only options
     * only when AppUtils.isProUser reports a non-pro user. All writes are staged on one editor and
     * become visible together at apply().
     */
    private void resetProSettings() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_monthly), false);
        editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_yearly), false);
        if (!AppUtils.isProUser(MyApplication.getAppContext())) {
            editor.putBoolean(context.getResources().getString(R.string.preferences_say_exercise_name), false);
            // reset the yoga sound mode to the default one
            String soundMode = preferences.getString(
                    AppUtils.getString(R.string.preferences_sound_mode),
                    AppUtils.getString(R.string.preferences_sound_mode_default)
            );
            // Only the yoga mode is reverted; the default or any other stored mode is kept as it
            // is.
            if (soundMode.equals(AppUtils.getString(R.string.preferences_sound_mode_yoga))) {
                editor.putString(
                        AppUtils.getString(R.string.preferences_sound_mode),
                        AppUtils.getString(R.string.preferences_sound_mode_default)
                );
            }
            editor.putBoolean(context.getResources().getString(R.string.preferences_dont_say_selroza), false);
            editor.putBoolean(context.getResources().getString(R.string.preferences_keep_music_volume), false);
            editor.putBoolean(context.getResources().getString(R.string.preferences_touch_screen_to_pause), false);
            editor.putBoolean(context.getResources().getString(R.string.preferences_music_enable), false);
            editor.putBoolean(context.getResources().getString(R.string.preferences_show_total_time_remaining), false);
        }
        editor.apply();
    }

    /**
     * Records which plan is active: the monthly id sets monthly true and yearly false, the yearly
     * id the reverse, so this call leaves at most one flag set. handlePurchase passes the same
     * string literals, which Java interns, so each of its calls reaches a branch; any other value
     * leaves both flags as they were.
     */
    private void saveSubscription(String sku) {
        SharedPreferences.Editor editor = preferences.edit();
        if(sku == "selroza.subs_pro_monthly") {
            editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_monthly), true);
            editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_yearly), false);
        } else if (sku == "selroza.subs_pro_yearly") {
            editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_monthly), false);
            editor.putBoolean(context.getResources().getString(R.string.preferences_billing_subscription_yearly), true);
        }
        editor.apply();
    }

    /**
     * Set only by a BILLING_UNAVAILABLE setup result; other failing setup codes leave it false.
     */
    private boolean billingUnavailable = false;

    private void markBillingUnavailable() {
        billingUnavailable = true;
    }

    /**
     * Runs the owned-subscription query from the main looper via the handler. billingClient must
     * be connected, and the constructor's flow ensures that before its first call.
     */
    private void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        // A failed query or a null list changes nothing; only an OK response can
                        // grant or reset.
                        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                            boolean validSubActive = false;

                            if (!purchases.isEmpty()) {
                                for (Purchase purchase : (List<Purchase>) purchases) {
                                    // Only the first product id of each purchase is checked. A
                                    // matching purchase counts as active even when pending, but
                                    // handlePurchase records it only when PURCHASED.
                                    if(
                                        purchase.getSkus().get(0).equals("selroza.subs_pro_monthly") ||
                                        purchase.getSkus().get(0).equals("selroza.subs_pro_yearly")
                                    ) {
                                        validSubActive = true;
                                        handlePurchase(purchase);
                                    }
                                }
                            }

                            // Taken for an OK response with an empty list or with no matching ids.
                            // For example, purchases = [] leaves validSubActive false, so both
                            // plan flags and the pro options are cleared.
                            if(!validSubActive) {
                                resetProSettings();
                            }
                        }
                    }
                });
            }
        };

        handler.post(queryToExecute);
    }

    public BillingManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        // Registers this instance globally; onPurchasesUpdated reaches handlePurchase through this
        // registration, so the most recently built manager handles updates.
        MyApplication.setBillingManager(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Assigned before startConnection so the setup callbacks can use it, with this instance
        // receiving purchase updates.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(
            new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.

                        List<String> skuList = new ArrayList<> ();
                        skuList.add("selroza.subs_pro_monthly");
                        skuList.add("selroza.subs_pro_yearly");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        // Product details are fetched first and the purchase query is chained from
                        // their success callback, so on this path prices are loaded before
                        // subscription state is checked.
                        billingClient.querySkuDetailsAsync(
                                params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                                        BillingManager.this.skuDetailsList = skuDetailsList;
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && BillingManager.this.skuDetailsList != null) {
                                            for (Object skuDetailsObject : BillingManager.this.skuDetailsList) {
                                                SkuDetails skuDetails = (SkuDetails) skuDetailsObject;
                                                String sku = skuDetails.getSku();
                                                String price = skuDetails.getPrice();
                                                if ("selroza.subs_pro_monthly".equals(sku)) {
                                                    monthlyPrice = price;
                                                    monthlySku = skuDetails;
                                                } else if ("selroza.subs_pro_yearly".equals(sku)) {
                                                    yearlyPrice = price;
                                                    yearlySku = skuDetails;
                                                }
                                            }
                                            // Reached only when the details response was OK and
                                            // non-null. After a failed details query no purchases
                                            // are queried here, though refreshPurchases can still
                                            // run one.
                                            queryPurchases();
                                        }
                                    }
                                }
                        );
                    } else if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        markBillingUnavailable();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnection only shows a short toast.
                    Toast.makeText(context, "connection failure", Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                // Goes through the globally registered manager rather than this; the two are the
                // same object when only one manager has been built.
                MyApplication.getBillingManager().handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d("InAppBilling", "User Canceled" + responseCode);

        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned response that carries purchases is handled like a successful one,
            // so the plan flag is written again.
            if (purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    MyApplication.getBillingManager().handlePurchase(purchase);
                }
            }
        } else {
            // Handle any other error codes.
            Log.d("InAppBilling", "Other code" + responseCode);
        }
    }

    private BillingClient billingClient;

    public BillingClient getBillingClient() {
        return this.billingClient;
    }

    public boolean isBillingUnavailable() {
        return billingUnavailable;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public String getYearlyPrice() {
        return yearlyPrice;
    }

    public List getSkuDetailsList() {
        return skuDetailsList;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * Acts only on PURCHASED purchases: it acknowledges unacknowledged ones, with this instance as
     * the response listener, and saves the plan matched by the first product id. Pending and other
     * states write nothing.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledge purchase and grant the item to the user
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }

            if(purchase.getSkus().get(0).equals("selroza.subs_pro_monthly")) {
                saveSubscription("selroza.subs_pro_monthly");
            } else if(purchase.getSkus().get(0).equals("selroza.subs_pro_yearly")) {
                saveSubscription("selroza.subs_pro_yearly");
            }
        }
        else {
            purchase.getPurchaseState();
        }
    }

    /**
     * Public entry that reruns the same owned-subscription query as the setup path, without
     * reloading product details.
     */
    public void refreshPurchases() {
        queryPurchases();
    }
}
