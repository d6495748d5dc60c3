/*
 * Base class for timer feedback. It holds the attached IntervalTimer and public cue settings read
 * from the default shared preferences. Its predicates combine those settings with the timer's
 * phase, durations and round counters to decide when a cue is due. attachTimer must be called
 * first: it sets the timer, registers a listener for the thirteen keys that reloadPreferences
 * reads, and loads them once. Until then, timer and preferences are null, so the predicates and
 * reloadPreferences would throw a NullPointerException. Subclasses such as the vibration timer
 * query these predicates as the timer runs.
 */
package app.timer;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.general.MyApplication;
import app.util2.AppUtils;

import app.settings.IntervalTimer;

public abstract class TimerBase {

    /**
     * The feedback style, derived from the sound-mode preference string in reloadPreferences.
     */
    public enum SoundMode {
        SOUND,
        VOICE,
        YOGA
    }

    public IntervalTimer timer;

    public SoundMode soundMode;
    public String soundModePref;
    public boolean countdownBeforeWork;
    public boolean countdownBeforeRest;
    public boolean shortIntervals;
    public boolean halftimeIndication;
    public boolean tenSecondsWarning;
    public boolean sayExerciseName;
    public String voiceLanguage;
    public boolean dontSaySelroza;
    public boolean keepMusicVolume;
    public boolean getReadyDuringRest;
    public boolean getReadyDuringBreak;
    public boolean getReadyDuringWarmup;

    /**
     * True on round intervals-1, only when there are at least 3 intervals, and only when the
     * segment set equals the set count. For example, with 5 intervals, round 4 on the last set
     * qualifies, but with 2 intervals nothing ever does.
     */
    public boolean isLastSetOfRound() {
        return timer.getRound() == timer.getIntervals() - 1 && timer.getIntervals() >= 3 && timer.getSegmentSet() == timer.getSets();
    }

    public boolean isLastRound() {
        return timer.getRound() == timer.getIntervals() - 1 && timer.getIntervals() >= 3;
    }

    /**
     * Requires halftime indication, a work time of at least 10, and the WORK phase. The target is
     * integer half the duration plus adjustTime: a duration of 15 with adjustTime 0 matches at 7
     * remaining, and with adjustTime 1 at 8.
     */
    public boolean isHalftime(int adjustTime) {
        return this.halftimeIndication && this.timer.getWorkTime() >= 10 && this.timer.getCurrentPhase() == IntervalTimer.Phase.WORK && this.timer.getRemainingTime() == this.timer.getCurrentDuration() / 2 + adjustTime;
    }

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private SharedPreferences preferences;

    /**
     * A next phase of WORK uses countdownBeforeWork; any other next phase uses
     * countdownBeforeRest. Durations under 10 count down only when shortIntervals is on. For
     * example, a duration of 8 before WORK with shortIntervals off gives false.
     */
    public boolean shouldPlayCountdown() {
        return (this.timer.getNextPhase() == IntervalTimer.Phase.WORK && this.countdownBeforeWork || this.timer.getNextPhase() != IntervalTimer.Phase.WORK && this.countdownBeforeRest)
                && (this.timer.getCurrentDuration() >= 10  || this.shortIntervals);
    }

    /**
     * Needs a current duration of at least 30. During WARMUP it applies only when the prepare time
     * is 0. Other phases never qualify.
     */
    public boolean isGetReadyDue() {
        return this.timer.getCurrentDuration() >= 30 && (this.timer.getCurrentPhase() == IntervalTimer.Phase.REST && this.getReadyDuringRest
                || this.timer.getCurrentPhase() == IntervalTimer.Phase.BREAK && this.getReadyDuringBreak
                || this.timer.getCurrentPhase() == IntervalTimer.Phase.WARMUP && timer.getPrepareTime() == 0 && this.getReadyDuringWarmup);
    }

    /**
     * Only WORK phases of 30 or more get the warning, and only when the setting is on.
     */
    public boolean isTenSecondWarningDue() {
        return this.timer.getCurrentDuration() >= 30 && this.timer.getCurrentPhase() == IntervalTimer.Phase.WORK && this.tenSecondsWarning;
    }

    public boolean isNotGetReady() {
        return ! isGetReadyDue();
    }

    /**
     * Also false when the timer labels exercises per set, even if no get-ready cue is due.
     */
    public boolean isNormalPhase() {
        return ! isGetReadyDue() && !timer.isLabelPerSet();
    }

    /**
     * Announces the next exercise on entering WORK, either straight after another WORK or after a
     * REST, BREAK or WARMUP shorter than 5. BREAK is measured with getBreakOrRestTime. With labels
     * per set, it applies only in round 1.
     */
    public boolean shouldSayNextExercise() {
        return this.timer.getCurrentPhase() == IntervalTimer.Phase.WORK && this.sayExerciseName && (this.timer.getPreviousPhase() == IntervalTimer.Phase.WORK
                || this.timer.getPreviousPhase() == IntervalTimer.Phase.REST   && this.timer.getRestTime() < 5
                || this.timer.getPreviousPhase() == IntervalTimer.Phase.BREAK  && this.timer.getBreakOrRestTime() < 5
                || this.timer.getPreviousPhase() == IntervalTimer.Phase.WARMUP && this.timer.getWarmupTime() < 5) &&

                (!this.timer.isLabelPerSet() || this.timer.isLabelPerSet() && this.timer.getRound() == 1);
    }

    /**
     * Names the exercise during any BREAK or WARMUP, and during REST only when labels are not per
     * set.
     */
    public boolean shouldSayExerciseName() {
        return this.sayExerciseName && (
                this.timer.getCurrentPhase() == IntervalTimer.Phase.BREAK
                        || this.timer.getCurrentPhase() == IntervalTimer.Phase.REST && !this.timer.isLabelPerSet()
                        || this.timer.getCurrentPhase() == IntervalTimer.Phase.WARMUP);
    }


    public void reloadPreferences() {
        // Defaults to "-1" when unset, which matches none of the mode strings below.
        this.soundModePref = this.preferences.getString(MyApplication.getAppContext().getResources().getString(R.string.preferences_sound_mode), "-1");
        // Beeps map to SOUND, female voice to VOICE, and yoga to YOGA. Any other value, including
        // the "-1" default, falls back to VOICE.
        this.soundMode = this.soundModePref.equals(MyApplication.getAppContext().getString(R.string.preferences_sound_mode_beeps)) ? SoundMode.SOUND : this.soundModePref.equals(MyApplication.getAppContext().getString(R.string.preferences_sound_mode_female_voice)) ? SoundMode.VOICE : (this.soundModePref.equals(MyApplication.getAppContext().getString(R.string.preferences_sound_mode_yoga)) ? SoundMode.YOGA : SoundMode.VOICE);
        this.countdownBeforeWork = this.preferences.getBoolean(AppUtils.getString(R.string.preferences_countdown_before_work), AppUtils.getBoolean(R.bool.preferences_countdown_before_work_default));
        this.countdownBeforeRest = this.preferences.getBoolean(AppUtils.getString(R.string.preferences_countdown_before_rest), AppUtils.getBoolean(R.bool.preferences_countdown_before_rest_default));
        this.shortIntervals = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_countdown_short_intervals), AppUtils.getBoolean(R.bool.preferences_countdown_short_intervals_default));
        this.halftimeIndication = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_indication_halftime), AppUtils.getBoolean(R.bool.preferences_indication_halftime_default));
        this.tenSecondsWarning = this.preferences.getBoolean(AppUtils.getString(R.string.preferences_indication_10_seconds_left), AppUtils.getBoolean(R.bool.preferences_indication_10_seconds_left_default));
        this.sayExerciseName = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name), AppUtils.getBoolean(R.bool.preferences_say_exercise_name_default));
        this.voiceLanguage = this.preferences.getString(MyApplication.getAppContext().getResources().getString(R.string.preferences_voice_language), AppUtils.getString(R.string.preferences_voice_language_default));
        this.dontSaySelroza = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza), AppUtils.getBoolean(R.bool.preferences_dont_say_selroza_default));
        this.keepMusicVolume = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume), AppUtils.getBoolean(R.bool.preferences_keep_music_volume_default));

        this.getReadyDuringRest = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_get_ready_during_rest), AppUtils.getBoolean(R.bool.preferences_get_ready_during_rest_default));
        this.getReadyDuringBreak = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_get_ready_during_break), AppUtils.getBoolean(R.bool.preferences_get_ready_during_break_default));
        this.getReadyDuringWarmup = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_get_ready_during_warmup), AppUtils.getBoolean(R.bool.preferences_get_ready_during_warmup_default));
    }

    public void attachTimer(IntervalTimer timer) {
        this.timer = timer;

        // Reloads every setting when any one of the thirteen watched keys changes; other keys are
        // ignored.
        this.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (MyApplication.getAppContext().getString(R.string.preferences_sound_mode).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_countdown_before_work).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_countdown_before_rest).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_countdown_short_intervals).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_indication_halftime).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_indication_10_seconds_left).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_say_exercise_name).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_voice_language).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_dont_say_selroza).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_keep_music_volume).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_get_ready_during_rest).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_get_ready_during_break).equals(key)
                        || MyApplication.getAppContext().getString(R.string.preferences_get_ready_during_warmup).equals(key)) {
                    TimerBase.this.reloadPreferences();
                }
            }
        };

        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // The field reference keeps this weakly held listener alive for as long as the object
        // lives.
        preferences.registerOnSharedPreferenceChangeListener(prefsListener);

        // The first load, so the settings are filled before any predicate runs.
        this.reloadPreferences();
    }

}
