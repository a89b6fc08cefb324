/*
 * Drives a countdown by re-posting itself on a Handler. Each run reads the corrected clock time,
 * or the system time when no clock is given, and reports onStepChanged when the step differs from
 * the last one seen. It then reports onTick with the milliseconds left in the step. The first run
 * always reports a step change because lastStep starts at Long.MIN_VALUE, and after stop the
 * ticker cannot be started again.
 */
package unnamed;

import android.os.Handler;

import com.meltera.enterprisetwo.otputils.TotpClock;

/**
 * Synchronized ticker keeping in tune with {@link TotpClock} and {@link TimeStepCounter}.
 */
public class TotpTicker implements Runnable {
    public interface TickListener {
        void onTick(long millisUntilNext);
        void onStepChanged();
    }

    private final TimeStepCounter stepper;
    private final TotpClock clock;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and every
     * posted run happens on that thread.
     */
    private final Handler handler = new Handler();

    private long offset;
    private final long period;

    private long lastStep = Long.MIN_VALUE;
    private long currentTime;
    private TickListener listener;
    private boolean stopped;


    public TotpTicker(final TimeStepCounter stepper,
                      TotpClock clock,
                      long offsetMillis,
                      long periodMillis) {
        this.stepper = stepper;
        this.clock = clock;
        this.offset = offsetMillis;
        this.period = periodMillis;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Starts scheduling the ticker.
     */
    public void start() {
        if (stopped) {
            throw new IllegalStateException("Task already stopped and cannot be restarted.");
        }

        run();
    }

    /**
     * Stops the ticking. The ticker cannot be restarted
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }

        if (clock != null) {
            currentTime = clock.getCorrectedTime();
        } else {
            currentTime = System.currentTimeMillis();
        }

        long newStep = stepOf(currentTime);
        if (lastStep != newStep) {
            lastStep = newStep;
            notifyStepChanged();
        }

        notifyTick(timeUntilNextStep(currentTime));

        scheduleNext();
    }

    private void scheduleNext() {
        long currentOffsetInPeriod = offsetInStep(currentTime + offset);
        long periodOffset = (currentOffsetInPeriod  % period);

        // Runs are posted every 100 ms regardless of step length or offset.
        long delay = 100;
        handler.postDelayed(this, delay);
    }

    private void notifyTick(long millisUntilNext) {
        if (listener != null && !stopped) {
            listener.onTick(millisUntilNext);
        }
    }

    private void notifyStepChanged() {
        if (listener != null && !stopped) {
            listener.onStepChanged();
        }
    }

    private long stepOf(long currentTimeMillis) {
        // The counter is given whole seconds, so milliseconds are truncated before the step is
        // found.
        return stepper.counterAt(toSeconds(currentTimeMillis));
    }

    private long timeUntilNextStep(long correctedCurrentTime) {
        final long step = stepOf(correctedCurrentTime);
        // With a 30 s step and epoch 0, a time of 65,400 ms is step 2; the next step starts at 90
        // s, so the result is 24,600 ms.
        final long currentStepStart = stepper.timeAt(step + 1);

        return TimeUnits.toMillis(currentStepStart) - correctedCurrentTime;
    }

    private long toSeconds(long millis) {
        return TimeUnits.toSeconds(millis);
    }

    /**
     * Milliseconds elapsed since the start of the step containing {@code currentTimeMillis}.
     */
    private long offsetInStep(long currentTimeMillis) {
        // For example, 65,400 ms with a 30 s step lies in the step that starts at 60 s, which
        // gives 5,400 ms.
        return currentTimeMillis - TimeUnits.toMillis(stepper.timeAt(stepOf(currentTimeMillis)));
    }
}
