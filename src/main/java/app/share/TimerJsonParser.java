/*
 * Converts interval timers, history entries and preference values to and from the JSON backup
 * format. buildBackupString assembles one object with a header, a "timers" array, a
 * "timersHistory" array and a "preferences" array holding a single settings object.
 * restoreFromJson walks the same keys in that order, feeding each timer and history entry to its
 * view model's update and the settings to a SharedPreferences editor. A missing key inside one
 * preference is printed and skipped, while a missing top-level array stops the restore. Preference
 * keys and defaults come from resources, so export and import must list the same keys with
 * matching types.
 */
package app.share;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;
import app.util2.AppUtils;
import app.util2.GsonUtils;

import android.content.SharedPreferences;

import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.database.TimerViewModel;
import com.selroza.general.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerJsonParser {

    //recreate timer from JSON object representation
    public static IntervalTimer fromJson(JSONObject workout) {
        // If a key is missing after the constructor has run, the JSONException is caught below and
        // w is returned with only the fields set before that key. A missing "name" returns null
        // instead.
        IntervalTimer w = null;
        ArrayList<String> intervalLabels;

        try {
            // Values are read with getString and then parsed. This also accepts the numbers and
            // booleans written by toJson, because getString converts them to text. A
            // non-numeric value throws NumberFormatException, which is not caught here.
            w = new IntervalTimer(workout.getString("name"));

            w.setWorkTime(Integer.parseInt(workout.getString("work")));
            w.setRestTime(Integer.parseInt(workout.getString("rest")));
            w.setIntervals(Integer.parseInt(workout.getString("intervals")));
            w.setSetsEnabled(Boolean.parseBoolean(workout.getString("setsEnable")));
            w.setSets(Integer.parseInt(workout.getString("sets")));
            w.setBreakTime(Integer.parseInt(workout.getString("setsBreak")));
            w.setLabelPerSet(Boolean.parseBoolean(workout.getString("labelsForSets")));
            w.setCooldownEnabled(Boolean.parseBoolean(workout.getString("warmupCooldownEnable")));
            w.setWarmupTime(Integer.parseInt(workout.getString("warmup")));
            w.setCooldownTime(Integer.parseInt(workout.getString("cooldown")));
            w.setColor(Integer.parseInt(workout.getString("color")));

            JSONArray labels = workout.getJSONArray("interval names");

            intervalLabels = new ArrayList<>();
            for (int i = 0; i < labels.length(); i++) {
                // Each array element must be an object keyed by its own index, as in
                // [{"0":"Push"},{"1":"Rest"}]. An element keyed differently throws and ends the
                // parse at this point.
                intervalLabels.add("" + labels.getJSONObject(i).getString("" + i));
            }

            w.setLabels(intervalLabels);

            w.setUnread(Boolean.parseBoolean(workout.getString("unreadFlag")));
            w.setVideoEnabled(Boolean.parseBoolean(workout.getString("videoEnable")));
            w.setVideoUrl(workout.getString("videoUrl"));
            w.setVideoSyncEnabled(Boolean.parseBoolean(workout.getString("videoSyncEnable")));
            w.setVideoOffset(Integer.parseInt(workout.getString("videoOffset")));
            // The playlist travels as a JSON string nested inside this object; toJson writes it
            // with GsonUtils.playlistToJson and it is turned back here.
            w.setMusic(GsonUtils.jsonToPlaylist(workout.getString("musicParameters")));

            w.setPrepareTime(Integer.parseInt(workout.getString("prepare")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return w;
    }

    public static ExerciseItem parseTimerHistory(JSONObject workout) {

        ExerciseItem w = null;

        int hardness, duration;

        // Entries without a "duration" key get this resource value, and entries without "hardness"
        // get 500.
        int durationDefaultValue = AppUtils.getInteger(R.integer.duration_legacy_value);

        try {

            hardness = 500;
            if (workout.has("hardness")) {
                hardness = workout.getInt("hardness");
            }

            duration = durationDefaultValue;
            if (workout.has("duration")) {
                duration = workout.getInt("duration");
            }

            // These four keys are required. If any is missing, the exception is caught and null is
            // returned, which importTimerHistory then skips.
            w = new ExerciseItem(workout.getString("timer"),
                    workout.getString("date_start"),
                    workout.getString("date_end"),
                    workout.getString("notes"),
                    hardness,
                    duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return w;
    }

    /**
     * Each section is put inside its own try, so a failure in one leaves the others in place. The
     * result has the keys filetype, fileversion, timers, timersHistory and preferences.
     * restoreFromJson reads the three arrays and never reads the two header values.
     */
    public static String buildBackupString(List<IntervalTimer> workouts, List<ExerciseItem> history, SharedPreferences preferences) {

        JSONObject sendObj = new JSONObject();

        JSONArray workoutsArray = new JSONArray();
        JSONArray hitsArray = new JSONArray();
        JSONArray settingsArray = new JSONArray();

        // build info header
        try {
            sendObj.put("filetype", 2);
            sendObj.put("fileversion", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < workouts.size(); i++) {
            workoutsArray.put(toJson(workouts.get(i)));
        }

        try {
            sendObj.put("timers", workoutsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < history.size(); i++) {
            hitsArray.put(timerHistoryToJson(history.get(i)));
        }

        try {
            sendObj.put("timersHistory", hitsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Preferences are wrapped in a one-element array, matching the getJSONObject(0) read in
        // restoreFromJson.
        settingsArray.put(exportPreferences(preferences));

        try {
            sendObj.put("preferences", settingsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //turn JSON object to string
        return sendObj.toString();
    }

    /**
     * Each key is read and put on its own, so a key that is missing or has another type is skipped
     * and keeps its current value while the rest are still applied. The list mirrors
     * exportPreferences key for key, with the same types.
     */
    private static void importPreferences(JSONObject settings, SharedPreferences preferences) {

        SharedPreferences.Editor editor = preferences.edit();
        importInt(editor, settings, R.string.preferences_version);
        importBoolean(editor, settings, R.string.preferences_sounds);
        importString(editor, settings, R.string.preferences_sound_mode);
        importString(editor, settings, R.string.preferences_volume);
        importBoolean(editor, settings, R.string.preferences_say_exercise_name);
        importString(editor, settings, R.string.preferences_voice_language);
        importBoolean(editor, settings, R.string.preferences_dont_say_selroza);
        importBoolean(editor, settings, R.string.preferences_vibration);
        importBoolean(editor, settings, R.string.preferences_dark_theme);
        importBoolean(editor, settings, R.string.preferences_countdown_before_work);
        importBoolean(editor, settings, R.string.preferences_countdown_before_rest);
        importBoolean(editor, settings, R.string.preferences_countdown_short_intervals);
        importBoolean(editor, settings, R.string.preferences_indication_halftime);
        importBoolean(editor, settings, R.string.preferences_indication_10_seconds_left);
        importBoolean(editor, settings, R.string.preferences_pause_during_call);
        importBoolean(editor, settings, R.string.preferences_keep_music_volume);
        importBoolean(editor, settings, R.string.preferences_touch_screen_to_pause);
        importBoolean(editor, settings, R.string.preferences_get_ready_during_rest);
        importBoolean(editor, settings, R.string.preferences_get_ready_during_break);
        importBoolean(editor, settings, R.string.preferences_music_enable);
        importBoolean(editor, settings, R.string.preferences_music_auto_open);
        importBoolean(editor, settings, R.string.preferences_music_auto_pause_during_main);
        importBoolean(editor, settings, R.string.preferences_music_auto_pause_during_warmup);
        importBoolean(editor, settings, R.string.preferences_music_auto_pause_during_cooldown);
        importBoolean(editor, settings, R.string.preferences_get_ready_during_warmup);
        importBoolean(editor, settings, R.string.preferences_show_total_time_remaining);

        // commit writes synchronously and returns whether it succeeded;
        // MyApplication.reloadPreferences runs only after a successful write.
        if (editor.commit()) {
            MyApplication.reloadPreferences();
        }
    }

    /**
     * Writes all 26 keys and uses the resource default for any key never stored, so every export
     * carries a complete settings object for importPreferences.
     */
    public static JSONObject exportPreferences(SharedPreferences preferences) {

        JSONObject settings = new JSONObject();
        exportInt(preferences, settings, R.string.preferences_version, R.integer.preferences_version_default);
        exportBoolean(preferences, settings, R.string.preferences_sounds, R.bool.preferences_sounds_default);
        exportString(preferences, settings, R.string.preferences_sound_mode, R.string.preferences_sound_mode_default);
        exportString(preferences, settings, R.string.preferences_volume, R.string.preferences_volume_default);
        exportBoolean(preferences, settings, R.string.preferences_say_exercise_name, R.bool.preferences_say_exercise_name_default);
        exportString(preferences, settings, R.string.preferences_voice_language, R.string.preferences_voice_language_default);
        exportBoolean(preferences, settings, R.string.preferences_dont_say_selroza, R.bool.preferences_dont_say_selroza_default);
        exportBoolean(preferences, settings, R.string.preferences_vibration, R.bool.preferences_vibration_default);
        exportBoolean(preferences, settings, R.string.preferences_dark_theme, R.bool.preferences_dark_theme_default);
        exportBoolean(preferences, settings, R.string.preferences_countdown_before_work,
                R.bool.preferences_countdown_before_work_default);
        exportBoolean(preferences, settings, R.string.preferences_countdown_before_rest,
                R.bool.preferences_countdown_before_rest_default);
        exportBoolean(preferences, settings, R.string.preferences_countdown_short_intervals,
                R.bool.preferences_countdown_short_intervals_default);
        exportBoolean(preferences, settings, R.string.preferences_indication_halftime, R.bool.preferences_indication_halftime_default);
        exportBoolean(preferences, settings, R.string.preferences_indication_10_seconds_left,
                R.bool.preferences_indication_10_seconds_left_default);
        exportBoolean(preferences, settings, R.string.preferences_pause_during_call, R.bool.preferences_pause_during_call_default);
        exportBoolean(preferences, settings, R.string.preferences_keep_music_volume, R.bool.preferences_keep_music_volume_default);
        exportBoolean(preferences, settings, R.string.preferences_touch_screen_to_pause,
                R.bool.preferences_touch_screen_to_pause_default);
        exportBoolean(preferences, settings, R.string.preferences_get_ready_during_rest,
                R.bool.preferences_get_ready_during_rest_default);
        exportBoolean(preferences, settings, R.string.preferences_get_ready_during_break,
                R.bool.preferences_get_ready_during_break_default);
        exportBoolean(preferences, settings, R.string.preferences_music_enable, R.bool.preferences_music_enable_default);
        exportBoolean(preferences, settings, R.string.preferences_music_auto_open, R.bool.preferences_music_auto_open_default);
        // The three music auto-pause keys share one default resource.
        exportBoolean(preferences, settings, R.string.preferences_music_auto_pause_during_main,
                R.bool.preferences_music_auto_pause_default);
        exportBoolean(preferences, settings, R.string.preferences_music_auto_pause_during_warmup,
                R.bool.preferences_music_auto_pause_default);
        exportBoolean(preferences, settings, R.string.preferences_music_auto_pause_during_cooldown,
                R.bool.preferences_music_auto_pause_default);
        exportBoolean(preferences, settings, R.string.preferences_get_ready_during_warmup,
                R.bool.preferences_get_ready_during_warmup_default);
        exportBoolean(preferences, settings, R.string.preferences_show_total_time_remaining,
                R.bool.preferences_show_total_time_remaining_default);
        return settings;
    }

    /**
     * Resolves the key text from its resource and stores the saved boolean, or the resource
     * default when the key is unset; only a JSONException from put is caught.
     */
    private static void exportBoolean(SharedPreferences preferences, JSONObject settings, int keyRes, int defaultRes) {
        try {
            settings.put(AppUtils.getString(keyRes),
                    preferences.getBoolean(AppUtils.getString(keyRes), AppUtils.getBoolean(defaultRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * settings.getBoolean accepts a JSON boolean or the text "true"/"false" and throws for
     * anything else, which skips just this key.
     */
    private static void importBoolean(SharedPreferences.Editor editor, JSONObject settings, int keyRes) {
        try {
            editor.putBoolean(AppUtils.getString(keyRes), settings.getBoolean(AppUtils.getString(keyRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as exportBoolean, for an int value with an integer resource default.
     */
    private static void exportInt(SharedPreferences preferences, JSONObject settings, int keyRes, int defaultRes) {
        try {
            settings.put(AppUtils.getString(keyRes),
                    preferences.getInt(AppUtils.getString(keyRes), AppUtils.getInteger(defaultRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * settings.getInt accepts a number or numeric text; a fractional value such as 2.7 is
     * truncated to 2.
     */
    private static void importInt(SharedPreferences.Editor editor, JSONObject settings, int keyRes) {
        try {
            editor.putInt(AppUtils.getString(keyRes), settings.getInt(AppUtils.getString(keyRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, for string preferences with a string resource as the default.
     */
    private static void exportString(SharedPreferences preferences, JSONObject settings, int keyRes, int defaultRes) {
        try {
            settings.put(AppUtils.getString(keyRes),
                    preferences.getString(AppUtils.getString(keyRes), AppUtils.getString(defaultRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getString converts a non-string value to its text, so a number stored under a string key is
     * imported as its digits.
     */
    private static void importString(SharedPreferences.Editor editor, JSONObject settings, int keyRes) {
        try {
            editor.putString(AppUtils.getString(keyRes), settings.getString(AppUtils.getString(keyRes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null from fromJson, which happens only when reading "name" fails, is dropped. A partly
     * filled timer still reaches update.
     */
    private static void importTimer(JSONObject mWorkout, TimerViewModel mTimerViewModel) {

        IntervalTimer w = fromJson(mWorkout);
        if (w != null) {
            mTimerViewModel.update(w);
        }
    }

    /**
     * Entries that parseTimerHistory could not build are dropped, so the remaining history still
     * imports.
     */
    private static void importTimerHistory(JSONObject mHit, HistoryViewModel mHistoryViewModel) {

        ExerciseItem w = parseTimerHistory(mHit);
        if (w != null) {
            mHistoryViewModel.update(w);
        }
    }

    /**
     * False when the file could not be read whole; what was imported before the failure stays.
     */
    public static boolean restoreFromJson(String fileString, TimerViewModel mTimerViewModel, HistoryViewModel mHistoryViewModel, SharedPreferences sPref) {

        try {

            // fileString may be an error message from readImportFile. It then fails here, and
            // false is returned before anything is imported.
            JSONObject jsonObjectNew = new JSONObject(fileString);

            // Arrays are read in the order timers, history, preferences. A timers-only file, which
            // detectBackupType reports as 1, makes the "timersHistory" lookup throw. Its timers
            // are applied, but false is returned and preferences stay untouched.
            JSONArray timers = jsonObjectNew.getJSONArray("timers");
            for (int j = 0; j < timers.length(); j++) {
                importTimer(timers.getJSONObject(j),mTimerViewModel);
            }

            JSONArray hits = jsonObjectNew.getJSONArray("timersHistory");
            for (int j = 0; j < hits.length(); j++) {
                importTimerHistory(hits.getJSONObject(j),mHistoryViewModel);
            }

            JSONArray settings = jsonObjectNew.getJSONArray("preferences");
            // Only the first element is read; an empty array throws and returns false after timers
            // and history were applied.
            importPreferences(settings.getJSONObject(0),sPref);

        } catch (JSONException e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes the keys that parseTimerHistory reads back. "hardness" and "duration" are optional on
     * the way in but always written here.
     */
    public static JSONObject timerHistoryToJson(ExerciseItem hit) {

        JSONObject hitObj = new JSONObject();
        try {

            // The timer is stored as whatever getTimerJson returns and is read back with getString
            // in parseTimerHistory.
            hitObj.put("timer", hit.getTimerJson());
            hitObj.put("date_start", hit.getDateStart());
            hitObj.put("date_end", hit.getDateEnd());
            hitObj.put("notes", hit.getNotes());
            hitObj.put("hardness", hit.getHardness());
            hitObj.put("duration", hit.getDuration());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hitObj;
    }

    /**
     * Every key written here is required by fromJson, so a key added here but absent from an
     * imported file stops fromJson at that key.
     */
    public static JSONObject toJson(IntervalTimer w) {

        JSONObject workoutObj = new JSONObject();
        try {

            workoutObj.put("name", w.getName());
            workoutObj.put("work", w.getWorkTime());
            workoutObj.put("rest", w.getRestTime());
            workoutObj.put("intervals", w.getIntervals());

            workoutObj.put("setsEnable", w.isSetsEnabled());
            workoutObj.put("sets", w.getSets());
            workoutObj.put("setsBreak", w.getBreakTime());
            workoutObj.put("labelsForSets", w.isLabelPerSet());

            workoutObj.put("warmupCooldownEnable", w.isCooldownEnabled());
            workoutObj.put("warmup", w.getWarmupTime());
            workoutObj.put("cooldown", w.getCooldownTime());
            workoutObj.put("color", w.getColor());

            JSONArray names = new JSONArray();

            // Each label becomes its own single-entry object rather than a plain string in the
            // array.
            for (int j = 0; j < w.getLabels().size(); j++) {

                JSONObject nameObject = new JSONObject();
                // The index becomes the key so fromJson can look each label up by its
                // position.
                nameObject.put(j + "", w.getLabels().get(j));
                names.put(nameObject);
            }

            // The key contains a space and must be spelled the same way in fromJson.
            workoutObj.put("interval names", names);

            workoutObj.put("unreadFlag", w.isUnread());
            workoutObj.put("videoEnable", w.isVideoEnabled());
            workoutObj.put("videoUrl", w.getVideoUrl());
            workoutObj.put("videoSyncEnable", w.isVideoSyncEnabled());
            workoutObj.put("videoOffset", w.getVideoOffset());
            workoutObj.put("musicParameters", GsonUtils.playlistToJson(w.getMusic()));

            workoutObj.put("prepare", w.getPrepareTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return workoutObj;
    }

}
