/*
 * Vibrates the device for phase starts, halftime, and the last three seconds of an attached
 * IntervalTimer, using TimerBase's cached settings and predicates. The constructor attaches the
 * timer, which loads the preferences, and then gets the system Vibrator. vibrateForPhase checks
 * the current remaining time and plays at most one pattern per call.
 */
package app.timer;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.selroza.general.MyApplication;

import app.settings.IntervalTimer;

public class VibrationTimer extends TimerBase {

    /**
     * Each array alternates off and on times in milliseconds, starting with a zero delay. The
     * count of short pulses grows from halftime through rest, break, cooldown and finished, each
     * ending in a long pulse.
     */
    private long[]
		tickPattern = {0, 100},
		warmupPattern = {0, 500},
		workPattern = {0, 500},
		halftimePattern = {0, 100, 300, 100},
		restPattern = {0, 100, 300, 500},
		breakPattern = {0, 100, 300, 100, 300, 500},
		cooldownPattern = {0, 100, 300, 100, 300, 100, 300, 500},
		finishedPattern = {0, 100, 300, 100, 300, 100, 300, 100, 300, 500};

    private Vibrator vibrator;

	public VibrationTimer(IntervalTimer intervalTimer) {
		super();
		this.attachTimer(intervalTimer);

        vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrateTick() {
	    vibratePattern(tickPattern);
	}

	public void vibrateLegacy(long[] pattern) {
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }

    public void vibratePattern(long[] pattern) {
	    // From API 26, vibration goes through VibrationEffect; older versions use the long[]
	    // overload.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createWaveform(
                    pattern,
                    -1));
        } else {
	        vibrateLegacy(pattern);
        }
	}

	public void vibrateForPhase() {
		// A phase start is detected when the remaining time equals the duration. Zero-length
		// phases are skipped, except FINISHED. For example, a REST of duration 0 gives no
		// vibration.
		if (this.timer.getRemainingTime() == this.timer.getCurrentDuration() && (this.timer.getCurrentDuration() > 0 ||
				this.timer.getCurrentPhase() == IntervalTimer.Phase.FINISHED )) {
			switch (this.timer.getCurrentPhase()) {
			case WARMUP:
				vibratePattern(warmupPattern);
				break;
			case WORK:
				vibratePattern(workPattern);
				break;
			case REST:
				vibratePattern(restPattern);
				break;
			case BREAK:
				vibratePattern(breakPattern);
				break;
			case COOLDOWN:
				vibratePattern(cooldownPattern);
				break;
			case FINISHED:
				vibratePattern(finishedPattern);
				break;
			}
		}
		else if (this.halftimeIndication && this.timer.getCurrentPhase() == IntervalTimer.Phase.WORK && this.timer.getRemainingTime() == this.timer.getCurrentDuration() / 2) {
			vibratePattern(halftimePattern);
		} else {
			// Vibrates a tick at 3, 2 and 1 remaining when shouldPlayCountdown allows; any other
			// value does nothing.
			switch (this.timer.getRemainingTime()) {
              case 3: if (this.shouldPlayCountdown())   { vibratePattern(tickPattern); } break;
			    case 2: if (this.shouldPlayCountdown()) { vibratePattern(tickPattern); } break;
			    case 1: if (this.shouldPlayCountdown()) { vibratePattern(tickPattern); } break;
            }
		}
	}
}
