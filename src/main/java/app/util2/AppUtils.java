/*
 * Static helpers used across the app: opening links, store, subscription and mail screens,
 * formatting second counts for display, building timer names that are not yet in the
 * TimerViewModel, and reading subscription flags, resources and device facts. Most helpers take
 * the context from MyApplication instead of a parameter, so they can be called from any class.
 * Most link openers go through startActivitySafely, which turns a failed launch into a toast and a
 * Crashlytics record.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import app.settings.IntervalTimer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.R;
import com.selroza.database.TimerViewModel;
import com.selroza.general.InAppBillingActivity;
import com.selroza.general.MyApplication;

import com.google.common.base.CharMatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public abstract class AppUtils {
    public static void showToast(String message) {
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Catches any exception from startActivity, shows a toast naming the intent's data URI and
     * records a fixed exception to Crashlytics rather than the caught one; callers must set data
     * on the intent, since the toast reads it.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(getString(R.string.dialog_cant_open_link) + ": " + intent.getData().toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception("dialog_cant_open_link"));
        }

    }

    /**
     * Tries suffixes 1, 2, 3 and on after the tab_timer string and returns the first name not in
     * getTimerNames(); if suffixes 1 and 2 are taken, it returns the one with 3. The name list is
     * fetched again on each pass.
     */
    public static String nextTimerName(TimerViewModel viewModel) {
        Boolean unique = false;
        String timerNameNew = "";
        int n = 0;

        while (!unique) {
            unique = true;
            ++n;
            timerNameNew = MyApplication.getAppContext().getResources().getString(R.string.tab_timer) + " " + n;
            unique = !viewModel.getTimerNames().contains(timerNameNew);
        }

        return timerNameNew;
    }

    public static void openMarketPage(Context context) {
        String packageName = context.getPackageName();

        try {

            // First tries the store app URL; if no activity handles it, the
            // ActivityNotFoundException sends the user to the store web page in a browser instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.url_market_prefix) + packageName)));
        } catch (ActivityNotFoundException e) {

            openBrowser(context, context.getResources().getString(R.string.url_market_browser_prefix) + packageName);
        }

    }


    /**
     * Opens subscription management for one sku; on ActivityNotFoundException it falls back to the
     * app's store web page, not the subscriptions page.
     */
    public static void openSubscriptionsPage(Context context, String sku) {
        String packageName = context.getPackageName();

        try {
            String url = "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + packageName;

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } catch (ActivityNotFoundException anfe) {

            openBrowser(context, context.getResources().getString(R.string.url_market_browser_prefix) + packageName);
        }

    }

    public static void openUrl(Context context, String url) {
        // url must not be null; an empty url shows a toast instead of launching anything.
        if (!url.equals("") && url.length() != 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // NEW_TASK lets this start an activity from a non-Activity context such as the
            // application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, i);
        } else {
            showToast(getString(R.string.music_playlist_url_is_empty));
        }

    }

    /**
     * Unlike openUrl, does no empty check and adds no NEW_TASK flag; openWebPage below does the
     * same.
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(context, webIntent);
    }

    public static void openWebPage(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(context, webIntent);
    }

    public static void openUrlAtPosition(Context context, String videoUrl, IntervalTimer timer) {
        // The position is appended only for timers with video sync: the elapsed time plus the
        // video offset. For example, elapsed 90 and offset 3 give "?t=93". Assumes videoUrl has no
        // query string yet.
        Uri uri = Uri.parse(videoUrl + (timer.isVideoSyncEnabled() ? "?t=" + (timer.getElapsedTime() + timer.getVideoOffset()) : ""));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(context, webIntent);
    }

    public static boolean isMonthlySubscribed() {
        // Reads the flag from the default shared preferences under a key taken from resources;
        // false until something stores true.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_billing_subscription_monthly), false);
    }

    public static boolean isYearlySubscribed() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_billing_subscription_yearly), false);
    }

    public static void onNotificationPermissionGranted() {
        // Writes to a separate named preferences file, not the default one: both denial flags are
        // cleared and the show flag is set, applied asynchronously.
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(getString(R.string.preferences_nobackup_notification_denied_once), false);
        editor.putBoolean(getString(R.string.preferences_nobackup_notification_denied_twice), false);
        editor.putBoolean(getString(R.string.preferences_nobackup_notification_show), true);
        editor.apply();
    }

    /**
     * 3725 gives 1 h, 2 min, 5 s and returns "1:02:05"; 125 returns "2:05"; 360000 is 100 hours
     * and returns "100" plus the short hours label, with minutes and seconds dropped.
     */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        seconds %= 60;

        return hours > 99
                ? hours + " " + MyApplication.getAppContext().getString(R.string.statistics_hours_short)
                : hours > 0
                        ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                        : String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Minutes are not capped at 60: 3725 returns "62:05", 125 returns "2:05", and 45 returns "45"
     * with no colon.
     */
    public static String formatDuration(int seconds) {
        int minutes = seconds / 60;
        seconds %= 60;

        return minutes > 0
                ? String.format("%d:%02d", minutes, seconds)
                : String.format("%d", seconds);
    }

    /**
     * Shows at most two units: 3725 gives hours and minutes with the seconds dropped, 125 gives
     * "2" and the minutes label, 45 gives seconds only; past 99 hours, only hours are shown.
     */
    public static String formatDurationText(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        seconds %= 60;

        String result;

        if (hours > 99) {
            result = hours + " " + getString(R.string.statistics_hours_short);
        }
        else if (hours > 0) {
            result = hours + " " + getString(R.string.statistics_hours_short) + " " + minutes + " " + getString(R.string.statistics_minutes);
        }
        else if (minutes > 0) {
            result = minutes + " " + getString(R.string.statistics_minutes);
        }
        else {
            result = seconds + " " + getString(R.string.statistics_seconds);
        }

        return result;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // BlendModeColorFilter needs API 29, so older releases take the PorterDuff path with the
        // same SRC_ATOP mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(ColorFilters.createBlendColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            setDrawableTintLegacy(drawable, color);
        }
    }

    /**
     * Shares the store web page for this package as plain text through a chooser; any failure is
     * only recorded to Crashlytics, with no message to the user.
     */
    public static void shareApp(Context context) {
        try {

            String appPackageName = context.getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            String shareText = context.getResources().getString(R.string.share_app_text) + ": ";
            shareText = shareText + context.getResources().getString(R.string.url_market_browser_prefix) + appPackageName;
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_share_using)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) MyApplication.getAppContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Null or empty input becomes "_", so the result is never empty; longer text is cut, so
     * truncate("abcdef", 3) gives "abc".
     */
    public static String truncate(String str, int maxLength) {
        if (str == null || str.length() <= 0) {
            str = "_";
        } else if (str.length() > maxLength) {
            str = str.substring(0, maxLength);
        }

        return str;
    }

    public static void clearFocus(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().clearFocus();
        }

    }

    /**
     * Stored under the extra key "requestCode" for the started activity to read back.
     */
    public static void putRequestCode(Intent intent, int requestCode) {
        intent.putExtra("requestCode", requestCode);
    }


    /**
     * Keeps room for the suffix: with a max length of 30, the base is cut to 25 characters before
     * " (1)" is added. Numbering always starts at 1, even when the bare base name is free, and
     * goes up until the name is not in getTimerNames().
     */
    public static String makeUniqueName(String basename, TimerViewModel viewModel, Context context) {
        Boolean unique = false;
        int n = 0;
        String name = "";
        int maxLength = context.getResources().getInteger(R.integer.timer_name_max_length) - 5;

        if (basename.length() > maxLength) {
            basename = basename.substring(0, maxLength);
        }

        while (!unique) {
            unique = true;
            ++n;
            name = basename + " (" + n + ")";
            unique = !viewModel.getTimerNames().contains(name);
        }

        return name;
    }

    public static String proSuffix() {
        return " (" + MyApplication.getAppContext().getResources().getString(R.string.billing_pro_title) + ")";
    }

    public static void sendEmail(Context context, String[] address, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivitySafely(context, intent);
    }

    /**
     * 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(final Context context, final float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringIdInt = applicationInfo.labelRes;
        // A zero labelRes means the manifest gave the label as literal text, so nonLocalizedLabel
        // is used.
        return stringIdInt == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringIdInt);
    }

    /**
     * Returns the shorter screen side in pixels, so the value is the same in portrait and
     * landscape; 1080 by 2340 gives 1080.
     */
    public static float getScreenSize(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return (float) (width < height ? width : height);
    }

    public static Typeface getFont(int resource) {
        // Below API 28 the font is loaded through ResourcesCompat instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return MyApplication.getAppContext().getResources().getFont(resource);
        }

        return ResourcesCompat.getFont(MyApplication.getAppContext(), resource);
    }

    /**
     * Bands of 200: up to 200 is very easy, 201 to 400 easy, and so on up to 1000; anything over
     * 1000 returns null, and negative values count as very easy.
     */
    public static String getHardnessLabel(int progress) {
        String hardnessLabel = null;
        if (progress <= 200) {
            hardnessLabel = MyApplication.getAppContext().getResources().getString(R.string.hardness_very_easy);
        }
        else if (progress <= 400) {
            hardnessLabel = MyApplication.getAppContext().getResources().getString(R.string.hardness_easy);
        }
        else if (progress <= 600) {
            hardnessLabel = MyApplication.getAppContext().getResources().getString(R.string.hardness_medium);
        }
        else if (progress <= 800) {
            hardnessLabel = MyApplication.getAppContext().getResources().getString(R.string.hardness_hard);
        }
        else if (progress <= 1000) {
            hardnessLabel = MyApplication.getAppContext().getResources().getString(R.string.hardness_very_hard);
        }

        return hardnessLabel;
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;

        try {
            // Runs the getprop shell command and returns only the first line of its output; any
            // exception is recorded and yields null. The reader is closed in the try and again in
            // finally, and the second close covers the error path.
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return line;
    }

    public static String getVersionName(Context context) {
        String versionName = "";

        // Falls back to "" when the package is not found, so callers such as isSnapshotBuild still
        // get a string.
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(MyApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void hideKeyboard(View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) MyApplication.getAppContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isFirstInstall(Context context) {
        try {
            // Equal first-install and last-update times mean the app has not been updated since
            // install; a failed lookup counts as a first install.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    public static boolean isMiui12OrAbove() {
        boolean result = false;
        try {
            String line = getSystemProperty("ro.miui.ui.version.name");
            // Keeps only the digits of the property and parses them, so "V12" gives 12; a value
            // with no digits makes parseInt throw, and the catch turns that into false.
            if (line != null && !line.isEmpty() && line != "" && Integer.parseInt(CharMatcher.inRange('0', '9').retainFrom(line)) >= 12) {
                result = true;
            }
        } catch (Exception e) {
            Log.d("isMiui12orAbove: ", e.toString());
        }
        return result;
    }

    public static boolean isProUser(Context context) {
        // True when either the monthly or the yearly subscription flag is set in preferences.
        return AppUtils.isMonthlySubscribed() || AppUtils.isYearlySubscribed();
    }

    public static boolean isSnapshotBuild(Context context) {
        // A failed version lookup gives "" and so false.
        return getVersionName(context).contains("SNAPSHOT");
    }

    public static boolean isDarkMode() {
        // Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as dark and an
        // undefined mode does not.
        int nightModeFlags = MyApplication.getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void openBillingActivity(Context context) {
        Intent intent = new Intent(MyApplication.getAppContext(), InAppBillingActivity.class);
        // REORDER_TO_FRONT brings an already running billing activity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void setDrawableTintLegacy(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void logEvent(String key, String value) {
        // Logs a "click" event with one string parameter; nothing is sent while MyApplication has
        // no analytics object.
        Bundle params = new Bundle();
        params.putString(key, value);
        FirebaseAnalytics analytics = MyApplication.getAnalytics();
        if (analytics != null) {
            analytics.logEvent("click", params);
        }
    }

    public static boolean getBoolean(int res) {
        return MyApplication.getAppContext().getResources().getBoolean(res);
    }

    public static int getThemeColor(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs set to true follows references, so data holds the final value, such as a
        // color.
        theme.resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    public static int getInteger(int res) {
        return MyApplication.getAppContext().getResources().getInteger(res);
    }

    public static String getString(int res) {
        return MyApplication.getAppContext().getResources().getString(res);
    }

    public static void setVisible(View view, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables or enables the view and every view inside it, so a compound view such as a value
     * selector takes no input from any of its parts.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into each child, so nested groups at any depth get the same state.
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Reads android:allowBackup from the manifest. Preferences that must stay on this device go to
     * the no-backup file only when backup is off.
     */
    public static boolean isBackupAllowed(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
    }

    /**
     * True when a night mode has been set for the whole app (AppCompatDelegate), so it wins over the
     * theme preference; "follow system" and unspecified are no override.
     */
    public static boolean hasThemeOverride() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        return mode == AppCompatDelegate.MODE_NIGHT_YES || mode == AppCompatDelegate.MODE_NIGHT_NO;
    }

    /**
     * The dark-theme value of the app-wide override; only meaningful when hasThemeOverride() is true.
     */
    public static boolean themeOverrideValue() {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /**
     * Appended to the version name in the feedback mail of snapshot builds: the version code, as
     * " (123)". Returns "" when the package lookup fails.
     */
    public static String getDebugInfo() {
        Context context = MyApplication.getAppContext();
        try {
            return " (" + PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0)) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
