package com.google.api.client.util;

import java.io.IOException;

public class p implements BackOff {
    public static final int f = 500;
    public static final double h = 1.5d;
    public static final int i = 60000;
    public static final double g = 0.5d;
    public static final int j = 900000;
    private int ed;
    long ei;
    private final int ee;
    private final double eg;
    private final int eh;
    private final double ef;
    private final int ej;
    private final NanoClock ek;

    public static class a {
        double eg = p.h;
        double ef = p.g;
        int ee = p.f;
        int eh = p.i;
        int ej = p.j;
        NanoClock ek = NanoClock.SYSTEM;

        public p cZ() {
            return new p(this);
        }

        public final int f() {
            return this.ee;
        }

        public a A(int value) {
            this.ee = value;
            return this;
        }

        public final double g() {
            return this.ef;
        }

        public a d(double value) {
            this.ef = value;
            return this;
        }

        public final double i() {
            return this.eg;
        }

        public a e(double value) {
            this.eg = value;
            return this;
        }

        public final int j() {
            return this.eh;
        }

        public a B(int value) {
            this.eh = value;
            return this;
        }

        public final int k() {
            return this.ej;
        }

        public a C(int value) {
            this.ej = value;
            return this;
        }

        public final NanoClock o() {
            return this.ek;
        }

        public a b(NanoClock clock) {
            this.ek = Preconditions.checkNotNull(clock);
            return this;
        }
    }

    public p() {
        this(new a());
    }

    protected p(a builder) {
        this.ee = builder.ee;
        this.ef = builder.ef;
        this.eg = builder.eg;
        this.eh = builder.eh;
        this.ej = builder.ej;
        this.ek = builder.ek;
        Preconditions.checkArgument(this.ee > 0);
        Preconditions.checkArgument(0.0d <= this.ef && this.ef < 1.0d);
        Preconditions.checkArgument(this.eg >= 1.0d);
        Preconditions.checkArgument(this.eh >= this.ee);
        Preconditions.checkArgument(this.ej > 0);
        reset();
    }

    @Override
    public final void reset() {
        this.ed = this.ee;
        this.ei = this.ek.nanoTime();
    }

    // Returns -1 once the maximum elapsed time has been exceeded.
    @Override
    public long nextBackOffMillis() throws IOException {
        int interval;
        if (l() > this.ej) {
            interval = -1;
        } else {
            int randomValue = a(this.ef, Math.random(), this.ed);
            cY();
            interval = randomValue;
        }
        return interval;
    }

    public final int f() {
        return this.ee;
    }

    public final double g() {
        return this.ef;
    }

    public final int h() {
        return this.ed;
    }

    public final double i() {
        return this.eg;
    }

    public final int j() {
        return this.eh;
    }

    public final int k() {
        return this.ej;
    }

    public final long l() {
        return (this.ek.nanoTime() - this.ei) / 1000000;
    }

    // Grows the current interval by the multiplier, capped at the maximum interval.
    private void cY() {
        if (this.ed >= this.eh / this.eg) {
            this.ed = this.eh;
        } else {
            this.ed = (int) (this.ed * this.eg);
        }
    }

    // Picks a random value between interval - factor * interval and interval + factor * interval.
    static int a(double factor, double random, int interval) {
        double delta = factor * interval;
        double min = interval - delta;
        return (int) ((((interval + delta) - min) + 1.0d) * random + min);
    }
}
