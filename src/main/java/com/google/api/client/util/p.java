/*
 * Computes exponential back-off delays with random jitter. Each nextBackOffMillis call spreads a
 * value around the current interval, then grows that interval by the multiplier up to the maximum
 * interval. Once the time since the last reset passes the maximum elapsed time, it returns STOP
 * instead. The nested Builder collects settings, and the constructor checks them and calls reset,
 * which records the start time from the NanoClock. Interval and start time are mutable state
 * shared by these calls without locking, so an instance serves one retry sequence at a time.
 */
package com.google.api.client.util;

import java.io.IOException;

public class p implements BackOff {
    public static final int DEFAULT_INITIAL_INTERVAL_MILLIS = 500;
    public static final double DEFAULT_MULTIPLIER = 1.5d;
    public static final int DEFAULT_MAX_INTERVAL_MILLIS = 60000;
    public static final double DEFAULT_RANDOMIZATION_FACTOR = 0.5d;
    public static final int DEFAULT_MAX_ELAPSED_TIME_MILLIS = 900000;
    /**
     * Base for the next delay before jitter; it is changed only by reset and
     * incrementCurrentInterval.
     */
    private int currentIntervalMillis;
    long startTimeNanos;
    private final int initialIntervalMillis;
    private final double multiplier;
    private final int maxIntervalMillis;
    private final double randomizationFactor;
    private final int maxElapsedTimeMillis;
    private final NanoClock nanoClock;

    /**
     * Setters store values unchecked; the range checks run in the p constructor, so an invalid
     * setting fails at build with IllegalArgumentException.
     */
    public static class Builder {
        double multiplier = p.DEFAULT_MULTIPLIER;
        double randomizationFactor = p.DEFAULT_RANDOMIZATION_FACTOR;
        int initialIntervalMillis = p.DEFAULT_INITIAL_INTERVAL_MILLIS;
        int maxIntervalMillis = p.DEFAULT_MAX_INTERVAL_MILLIS;
        int maxElapsedTimeMillis = p.DEFAULT_MAX_ELAPSED_TIME_MILLIS;
        NanoClock nanoClock = NanoClock.SYSTEM;

        public p build() {
            return new p(this);
        }

        public final int getInitialIntervalMillis() {
            return this.initialIntervalMillis;
        }

        public Builder setInitialIntervalMillis(int value) {
            this.initialIntervalMillis = value;
            return this;
        }

        public final double getRandomizationFactor() {
            return this.randomizationFactor;
        }

        public Builder setRandomizationFactor(double value) {
            this.randomizationFactor = value;
            return this;
        }

        public final double getMultiplier() {
            return this.multiplier;
        }

        public Builder setMultiplier(double value) {
            this.multiplier = value;
            return this;
        }

        public final int getMaxIntervalMillis() {
            return this.maxIntervalMillis;
        }

        public Builder setMaxIntervalMillis(int value) {
            this.maxIntervalMillis = value;
            return this;
        }

        public final int getMaxElapsedTimeMillis() {
            return this.maxElapsedTimeMillis;
        }

        public Builder setMaxElapsedTimeMillis(int value) {
            this.maxElapsedTimeMillis = value;
            return this;
        }

        public final NanoClock getNanoClock() {
            return this.nanoClock;
        }

        public Builder setNanoClock(NanoClock clock) {
            this.nanoClock = Preconditions.checkNotNull(clock);
            return this;
        }
    }

    public p() {
        this(new Builder());
    }

    protected p(Builder builder) {
        this.initialIntervalMillis = builder.initialIntervalMillis;
        this.randomizationFactor = builder.randomizationFactor;
        this.multiplier = builder.multiplier;
        this.maxIntervalMillis = builder.maxIntervalMillis;
        this.maxElapsedTimeMillis = builder.maxElapsedTimeMillis;
        this.nanoClock = builder.nanoClock;
        // Enforced ranges: the initial interval is above zero; the factor lies in [0, 1), so the
        // lowest jittered value stays above zero; the multiplier is at least 1, so intervals never
        // shrink; the maximum interval is not below the initial one; the elapsed-time limit is
        // positive.
        Preconditions.checkArgument(this.initialIntervalMillis > 0);
        Preconditions.checkArgument(0.0d <= this.randomizationFactor && this.randomizationFactor < 1.0d);
        Preconditions.checkArgument(this.multiplier >= 1.0d);
        Preconditions.checkArgument(this.maxIntervalMillis >= this.initialIntervalMillis);
        Preconditions.checkArgument(this.maxElapsedTimeMillis > 0);
        // reset must follow the field assignments because it reads the initial interval and the
        // clock.
        reset();
    }

    @Override
    public final void reset() {
        this.currentIntervalMillis = this.initialIntervalMillis;
        this.startTimeNanos = this.nanoClock.nanoTime();
    }

    // Returns STOP once the maximum elapsed time has been exceeded.
    @Override
    public long nextBackOffMillis() throws IOException {
        long interval;
        // Strictly greater, so a call at exactly the limit still returns a delay.
        if (getElapsedTimeMillis() > this.maxElapsedTimeMillis) {
            interval = STOP;
        } else {
            // Jitter is taken from the interval before it grows; with defaults the bases run 500,
            // 750, 1125, 1687, 2530 ms, since each int cast truncates.
            int randomValue = getRandomValueFromInterval(this.randomizationFactor, Math.random(), this.currentIntervalMillis);
            incrementCurrentInterval();
            interval = randomValue;
        }
        return interval;
    }

    public final int getInitialIntervalMillis() {
        return this.initialIntervalMillis;
    }

    public final double getRandomizationFactor() {
        return this.randomizationFactor;
    }

    public final int getCurrentIntervalMillis() {
        return this.currentIntervalMillis;
    }

    public final double getMultiplier() {
        return this.multiplier;
    }

    public final int getMaxIntervalMillis() {
        return this.maxIntervalMillis;
    }

    public final int getMaxElapsedTimeMillis() {
        return this.maxElapsedTimeMillis;
    }

    public final long getElapsedTimeMillis() {
        // Integer division truncates to whole milliseconds, e.g. 1,999,999 ns gives 1 ms.
        return (this.nanoClock.nanoTime() - this.startTimeNanos) / 1000000;
    }

    // Grows the current interval by the multiplier, capped at the maximum interval.
    private void incrementCurrentInterval() {
        // Comparing against max divided by the multiplier avoids multiplying first and overflowing
        // int; with defaults the threshold is 40000, so a current interval of 40000 jumps straight
        // to 60000.
        if (this.currentIntervalMillis >= this.maxIntervalMillis / this.multiplier) {
            this.currentIntervalMillis = this.maxIntervalMillis;
        } else {
            this.currentIntervalMillis = (int) (this.currentIntervalMillis * this.multiplier);
        }
    }

    // Picks a random value between interval - factor * interval and interval + factor * interval.
    static int getRandomValueFromInterval(double factor, double random, int interval) {
        // With factor 0.5 and interval 500, delta and min are both 250; the width 750 - 250 + 1 =
        // 501, times a random value in [0, 1), plus 250, truncates to 250..750 inclusive. A factor
        // of 0 always yields the interval itself.
        double delta = factor * interval;
        double min = interval - delta;
        return (int) ((((interval + delta) - min) + 1.0d) * random + min);
    }
}
