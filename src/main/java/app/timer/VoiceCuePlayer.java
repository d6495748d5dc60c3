package app.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.settings.IntervalTimer;
import app.util2.AppUtils;

import java.util.Locale;

/**
 * Gives the timer's cues as sound. In the voice sound mode the phase names, the countdown numbers
 * and the warnings are spoken by the TextToSpeech engine in the chosen voice language; in the
 * beeps and yoga modes (or while no speech engine is ready) they are tones of a ToneGenerator.
 * Exercise names are spoken in every mode when that preference is on. Which cue is due comes from
 * TimerBase, the same rules the vibration cues use. A device without a speech engine or a tone
 * generator simply plays no cue of that kind. The volume setting plays tones and speech at full
 * volume ("louder") or at a lower one ("normal").
 */
public class VoiceCuePlayer extends TimerBase {

    /**
     * Every utterance uses this one id; the progress listener releases focus whatever id it
     * receives.
     */
    private static final String UTTERANCE_ID = "cue";
    private static final int SHORT_TONE_MS = 150;
    private static final int LONG_TONE_MS = 600;
    private static final float NORMAL_VOLUME = 0.6f;

    private TextToSpeech tts;
    /**
     * Set in onInit and cleared in shutdown; while it is false, speak returns early and useVoice
     * falls back to tones.
     */
    private volatile boolean ttsReady = false;
    private ToneGenerator toneGenerator;
    private AudioManager audioManager;
    private boolean hasFocus = false;
    private SharedPreferences preferences;
    private volatile float volume;

    /**
     * Does nothing, but the same instance must reach abandonAudioFocus, which finds the request by
     * its listener.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly; an
     * unreferenced listener could stop getting calls.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener volumeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (AppUtils.getString(R.string.preferences_volume).equals(key)) {
                applyVolume();
            }
        }
    };

    public VoiceCuePlayer(IntervalTimer intervalTimer) {
        super();
        this.attachTimer(intervalTimer);

        Context context = MyApplication.getAppContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(volumeListener);
        // Runs before the speech engine is created, so the tone generator and volume exist before
        // the first cue.
        applyVolume();
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status but SUCCESS leaves speech off for this player's life.
                ttsReady = (status == TextToSpeech.SUCCESS);
                if (ttsReady) {
                    applyLanguage();
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Focus returns both when an utterance ends and when it fails, so music is not
                // left lowered.
                releaseFocus();
            }

            @Override
            public void onError(String utteranceId) {
                releaseFocus();
            }
        });
    }

    /**
     * Called on every tick while sounds are on: plays whatever cue falls on this second.
     */
    public void onStateChanged() {
        IntervalTimer.Phase phase = timer.getCurrentPhase();
        int remaining = timer.getRemainingTime();
        int duration = timer.getCurrentDuration();

        // A phase cue plays on the phase's first tick, while remaining still equals duration, e.g.
        // at 20 of a 20 s work phase. Zero-length phases give no cue, except FINISHED.
        if (remaining == duration && (duration > 0 || phase == IntervalTimer.Phase.FINISHED)) {
            playPhaseCue(phase);
            sayExerciseIfDue(phase);
        } else if (isHalftime(0)) {
            playCue(R.string.voice_halftime, ToneGenerator.TONE_PROP_BEEP2, SHORT_TONE_MS);
        } else if (remaining == 10 && isTenSecondWarningDue()) {
            playCue(R.string.voice_ten_seconds_left, ToneGenerator.TONE_PROP_BEEP2, SHORT_TONE_MS);
        } else if (remaining == 10 && isGetReadyDue()) {
            playGetReadySound();
        } else if (remaining >= 1 && remaining <= 3 && shouldPlayCountdown()) {
            if (useVoice()) {
                speak(String.valueOf(remaining));
            } else {
                playTone(ToneGenerator.TONE_PROP_BEEP, SHORT_TONE_MS);
            }
        }
    }

    public void playGetReadySound() {
        playCue(R.string.voice_get_ready, ToneGenerator.TONE_PROP_ACK, LONG_TONE_MS);
    }

    /**
     * The sound test of the settings: the start of a work phase with the timer's first exercise,
     * in the sound mode and language currently chosen.
     */
    public void playTest() {
        // Settings are reread first, so the test follows changes made since the timer last read
        // them.
        reloadPreferences();
        applyLanguage();
        if (useVoice()) {
            speak(AppUtils.getString(R.string.label_work));
        } else {
            playTone(workTone(), LONG_TONE_MS);
        }
        if (sayExerciseName && !timer.getLabels().isEmpty()) {
            speak((String) timer.getLabels().get(0));
        }
    }

    /**
     * Sets the voice language again after the settings changed.
     */
    public void reload() {
        applyLanguage();
    }

    /**
     * Gives the audio focus back, so music that was lowered for a cue plays at full volume again.
     */
    public void releaseFocus() {
        if (hasFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
        }
    }

    /**
     * The volume listener goes first, so a preference change cannot build a new tone generator
     * after it is released.
     */
    public void shutdown() {
        preferences.unregisterOnSharedPreferenceChangeListener(volumeListener);
        tts.stop();
        tts.shutdown();
        // Later speak calls then return early; the speech engine is not created again.
        ttsReady = false;
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        releaseFocus();
    }

    private void playPhaseCue(IntervalTimer.Phase phase) {
        if (useVoice()) {
            String text = timer.getPhaseLabel();
            // the app's name closes a finished run, unless the user turned that off
            if (phase == IntervalTimer.Phase.FINISHED && !dontSaySelroza) {
                text += ". " + AppUtils.getString(R.string.app_name);
            }
            speak(text);
            return;
        }
        switch (phase) {
            case WARMUP:
            case WORK:
                playTone(workTone(), LONG_TONE_MS);
                break;
            case PREPARE:
                playTone(ToneGenerator.TONE_PROP_ACK, LONG_TONE_MS);
                break;
            case REST:
            case BREAK:
            case COOLDOWN:
                playTone(ToneGenerator.TONE_PROP_BEEP2, LONG_TONE_MS);
                break;
            case FINISHED:
                playTone(ToneGenerator.TONE_PROP_PROMPT, LONG_TONE_MS);
                break;
        }
    }

    /**
     * At the start of a work phase the exercise is named when the phase before left no time for
     * it; during prepare, rest, break and warmup the coming exercise is named.
     */
    private void sayExerciseIfDue(IntervalTimer.Phase phase) {
        String label = timer.getSegmentLabel();
        if (label == null || label.isEmpty()) {
            return;
        }
        if (phase == IntervalTimer.Phase.WORK && shouldSayNextExercise()) {
            speak(label);
        } else if (phase == IntervalTimer.Phase.PREPARE && sayExerciseName || shouldSayExerciseName()) {
            speak(AppUtils.getString(R.string.countdown_next) + ": " + label);
        }
    }

    private void playCue(int textRes, int toneType, int toneMs) {
        if (useVoice()) {
            speak(AppUtils.getString(textRes));
        } else {
            playTone(toneType, toneMs);
        }
    }

    private boolean useVoice() {
        return soundMode == SoundMode.VOICE && ttsReady;
    }

    private int workTone() {
        return (soundMode == SoundMode.YOGA) ? ToneGenerator.TONE_CDMA_LOW_L : ToneGenerator.TONE_PROP_BEEP;
    }

    /**
     * Reads the volume setting. A tone generator takes its volume when it is made, so a new one is
     * made for it.
     */
    private synchronized void applyVolume() {
        boolean louder = AppUtils.getString(R.string.preferences_volume_louder).equals(
                preferences.getString(AppUtils.getString(R.string.preferences_volume), AppUtils.getString(R.string.preferences_volume_default)));
        volume = louder ? 1.0f : NORMAL_VOLUME;
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        try {
            // Tone volume runs from 0 to ToneGenerator.MAX_VOLUME (100): normal gives round(0.6 ×
            // 100) = 60, louder gives 100.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, Math.round(volume * ToneGenerator.MAX_VOLUME));
        } catch (RuntimeException e) {
            // thrown when the device has no tone generator to give
            Log.w("VoiceCuePlayer", "no tone generator", e);
            // With no generator, playTone does nothing.
            toneGenerator = null;
        }
    }

    private synchronized void playTone(int toneType, int durationMs) {
        if (toneGenerator != null) {
            toneGenerator.startTone(toneType, durationMs);
        }
    }

    private void speak(String text) {
        if (!ttsReady) {
            return;
        }
        requestFocus();
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        // QUEUE_ADD plays cues one after another, so an exercise name queued after the phase name
        // does not cut it off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, UTTERANCE_ID);
    }

    /**
     * Music is lowered while a cue is spoken, unless the user keeps the music volume.
     */
    private void requestFocus() {
        // hasFocus is true only for a granted request; a refused one is asked for again at the
        // next spoken cue.
        if (!keepMusicVolume && !hasFocus) {
            hasFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * The stored language is a locale tag such as "de" or "en_US"; the default value keeps the
     * engine's own language.
     */
    private void applyLanguage() {
        // Before the engine is ready this returns; onInit calls it again once it is.
        if (!ttsReady || voiceLanguage == null || voiceLanguage.equals(AppUtils.getString(R.string.preferences_voice_language_default))) {
            return;
        }
        // Locale.forLanguageTag expects hyphens: "en_US" becomes "en-US", and "de" stays as it is.
        tts.setLanguage(Locale.forLanguageTag(voiceLanguage.replace('_', '-')));
    }
}
