/*
 * Static accessors that keep the running interval timer's state in the app's default shared
 * preferences under fixed string keys. The stored state covers the current and opened timers as
 * JSON, remaining time, running flag, segment index, finished flag, duration, music playlist type,
 * pause flags and start and end dates. Each setter uses its own editor and apply(), which updates
 * the in-memory values at once and writes to disk in the background. Each getter returns a fixed
 * default when its key is absent. The class has no instance members.
 */
package app.timer;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selroza.general.MyApplication;
import com.selroza.timerSetup.PlaylistSelector;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.IntervalTimer;
import app.share.TimerJsonParser;

public abstract class TimerStorage {

    /**
     * Reads the same "currentTimerCurrentPlaylistIndex" key that saveCurrentState writes.
     */
    public static int getCurrentSegmentIndex() {
        return getPreferences().getInt("currentTimerCurrentPlaylistIndex", 0);
    }

    public static int getCurrentDuration() {
        return getPreferences().getInt("currentTimerDuration",0);
    }

    public static String getEndDate() {
        return getPreferences().getString("endDate", null);
    }

    public static PlaylistSelector.PlaylistType getMusicPlaylistType() {
        // When nothing is stored, null is passed to fromName.
        return PlaylistSelector.PlaylistType.fromName(getPreferences().getString("musicPlaylistType", null));
    }

    /**
     * If parsing throws a JSONException, the trace is printed and a null object is passed on to
     * fromJson.
     */
    public static IntervalTimer getOpenedTimer() {
        String timerJson = getPreferences().getString("openedTimer", null);
        JSONObject timerJsonObj = null;
        try {
            timerJsonObj = new JSONObject(timerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new IntervalTimer(TimerJsonParser.fromJson(timerJsonObj));
    }

    public static boolean isPausedForCall() {
        return getPreferences().getBoolean("pausedForCall", false);
    }

    /**
     * Looked up on every call; no instance is cached.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public static boolean isRunDuringCall() {
        return getPreferences().getBoolean("runDuringCall", false);
    }

    public static boolean isSaveToHistory() {
        return getPreferences().getBoolean("saveToHistory", false);
    }

    public static String getStartDate() {
        return getPreferences().getString("startDate", null);
    }

    public static int getCurrentRemaining() {
        return getPreferences().getInt("currentTimerRemaining", 0);
    }

    /**
     * Rebuilds the saved timer and restores remaining time, running flag and segment index.
     */
    public static IntervalTimer loadCurrentTimer() {
        int remainingTime = getPreferences().getInt("currentTimerRemaining", 0);
        boolean isRunning = getPreferences().getBoolean("currentTimerRunning", false);
        int segmentIndex = getPreferences().getInt("currentTimerCurrentPlaylistIndex", 0);
        String timerJson = getPreferences().getString("currentTimer", null);
        JSONObject timerJsonObj = null;
        try {
            timerJsonObj = new JSONObject(timerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Remaining time, running flag and segment index are set on the rebuilt timer after
        // construction, so the stored state takes effect.
        IntervalTimer timer = new IntervalTimer(TimerJsonParser.fromJson(timerJsonObj));
        timer.setRemainingTime(remainingTime);
        timer.setRunning(isRunning);
        timer.setSegmentIndex(segmentIndex);
        return timer;
    }

    public static String getCurrentTimerJson() {
        return getPreferences().getString("currentTimer", null);
    }

    public static boolean isFinished() {
        return getPreferences().getBoolean("isFinished", false);
    }

    public static boolean isPausedByOpenMusic() {
        return getPreferences().getBoolean("pausedByOpenMusic", false);
    }

    /**
     * Uses the same key that saveCurrentState writes; MusicController reads it to decide whether
     * to pause.
     */
    public static boolean isCurrentTimerRunning() {
        return getPreferences().getBoolean("currentTimerRunning", false);
    }

    public static void setEndDate(String s) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("endDate", s);
        editor.apply();
    }

    public static void setOpenedTimer(IntervalTimer timer) {
        String timerJson = TimerJsonParser.toJson(timer).toString();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("openedTimer", timerJson);
        editor.apply();
    }

    public static void setStartDate(String s) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("startDate", s);
        editor.apply();
    }

    public static void setCurrentTimer(IntervalTimer timer) {
        String timerJson = TimerJsonParser.toJson(timer).toString();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("currentTimer", timerJson);
        editor.apply();
    }

    /**
     * Remaining, running, segment index and finished flag are written in one editor, so they are
     * committed together.
     */
    public static void saveCurrentState(int timerRemaining, boolean currentTimerRunning, int segmentIndex, boolean isTimerFinished, int currentTimerDuration) {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putInt("currentTimerRemaining", timerRemaining);
        editor.putBoolean("currentTimerRunning", currentTimerRunning);
        editor.putInt("currentTimerCurrentPlaylistIndex", segmentIndex);
        editor.putBoolean("isFinished", isTimerFinished);
        // Passing -100 leaves the stored duration untouched. For example, saveCurrentState(42,
        // true, 3, false, -100) updates the other four values but keeps the previous duration.
        if (currentTimerDuration != -100)
            editor.putInt("currentTimerDuration", currentTimerDuration);

        editor.apply();
    }

    public static void setMusicPlaylistType(PlaylistSelector.PlaylistType curPlaylistType) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Stored as the enum's toString; getMusicPlaylistType reads it back through fromName.
        editor.putString("musicPlaylistType", curPlaylistType.toString());
        editor.apply();
    }

    public static void setPausedByOpenMusic(boolean b) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("pausedByOpenMusic", b);
        editor.apply();
    }

    public static void setPausedForCall(boolean b) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("pausedForCall", b);
        editor.apply();
    }

    public static void setRunDuringCall(boolean b) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("runDuringCall", b);
        editor.apply();
    }

    public static void setSaveToHistory(boolean b) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("saveToHistory", b);
        editor.apply();
    }
}
