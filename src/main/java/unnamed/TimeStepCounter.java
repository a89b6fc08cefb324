package unnamed;

/**
 * Converts absolute times into discrete time-step counters and back.
 */
public class TimeStepCounter {

    private final long timeStep;
    private final long epoch;

    /**
     *
     * @param timeStep Time step granularity, must be positive.
     */
    public TimeStepCounter(final long timeStep) {
        this(timeStep, 0);
    }

    /**
     *
     *
     * @param timeStep  Time step granularity, must be positive.
     * @param epoch     Absolute time at which the generator starts.
     */
    public TimeStepCounter(final long timeStep,
                           final long epoch) {
        if (timeStep < 1) {
            throw new IllegalArgumentException("Time step must be positive: " + timeStep);
        }

        checkNonNegative(epoch);

        this.timeStep = timeStep;
        this.epoch = epoch;
    }

    /**
     * @param time Absolute time, must not be negative.
     * @return  Counter value for the step at {@code time}.
     */
    public long counterAt(long time) {
        checkNonNegative(time);

        long diff = time - epoch;

        return (diff >= 0) ? diff / timeStep : (diff - (timeStep - 1)) / timeStep;
    }

    private static void checkNonNegative(long time) {
        if (time < 0) {
            throw new IllegalArgumentException("Negative time: " + time);
        }
    }

    /**
     * @param counter  Counter value.
     * @return         Absolute time of the step with counter value {@code counter}.
     */
    public long timeAt(final long counter) {
        return epoch + counter * timeStep;
    }
}
