/*
 * Holds a frame-skip figure and a sample count for one event id, merges them as a count-weighted
 * integer average, and serializes them as eventId*skipFrame*aveCount+.
 */
package com.syvitia.libstatistics.control.model;

import java.util.Locale;

public class FrameEvent {
    public String eventId;
    public int skipFrame = 0;
    public int aveCount;

    public FrameEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * For example, 10 over 2 samples merged with 20 over 3 gives (20 + 60) / 5 = 16 over 5; when
     * both counts are zero the division throws ArithmeticException.
     */
    public void conbindFrameEvent(int aveCount, int skipFrame) {
        this.skipFrame = (this.skipFrame * this.aveCount + skipFrame * aveCount) / (this.aveCount + aveCount);
        this.aveCount += aveCount;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s*%d*%d+", eventId, skipFrame, aveCount);
    }
}
