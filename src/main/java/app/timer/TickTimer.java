/*
 * A java.util.Timer subclass that calls onTick at a fixed rate with the time remaining and calls
 * onFinish once the duration has elapsed. The constructor builds a single TimerTask. start
 * schedules it after the first-tick delay, and stop cancels it. Remaining time is measured from
 * the scheduled time of the first tick.
 */
package app.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TickTimer extends Timer {

    private TimerTask timerTask;
    private long tickDuration;
    private long timerDuration;
    private long firstTickDelay;
    private long lastTickTime = -1L;
    private boolean justResumed = false;
    private boolean stopped = false;
    private boolean started = false;

    public TickTimer(long timerDuration, long tickDuration, long startAfter) {
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        super("CustomCountDownTimer", true);
        this.firstTickDelay = startAfter;
        this.tickDuration = tickDuration;
        this.timerDuration = timerDuration;
        this.timerTask = createTimerTask(timerDuration);
    }

    private TimerTask createTimerTask(final long duration) {
        return new TimerTask() {
            public void run() {
                long remainingTime;
                // For example, with a duration of 10000 and ticks of 1000, the first run records
                // its scheduled time T and reports 10000, the run at T+4000 reports 6000, and the
                // run at T+10000 gets 0, so it cancels, resets lastTickTime and calls onFinish
                // without a final onTick.
                if (lastTickTime < 0L || justResumed) {     // First tick or tick right after is was resumed from stopped state
                    remainingTime = duration;
                    lastTickTime = scheduledExecutionTime();
                    justResumed = false;
                } else {
                    remainingTime = duration - (scheduledExecutionTime() - lastTickTime);
                    if (remainingTime <= 0L) {
                        cancel();
                        lastTickTime = -1L;
                        onFinish();
                        return;
                    }
                }

                onTick(remainingTime);
            }
        };
    }

    /**
     * Timer rejects a task that was already scheduled or cancelled, so start works once per
     * instance and not after stop.
     */
    public void start() {
        started = true;
        this.scheduleAtFixedRate(timerTask, firstTickDelay, tickDuration);
    }

    public void stop() {
        stopped = true;
        // Cancels the task only; the Timer object itself is not cancelled here.
        timerTask.cancel();
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

}
