/*
 * Splits a millisecond count into whole minutes and the remaining whole seconds, dropping leftover
 * milliseconds; for example, 125500 ms gives 2 minutes and 5 seconds.
 */
package app.kit;

import android.text.format.DateUtils;

public final class Duration {
    public final long minutes;
    public final int seconds;

    public static Duration fromMillis(final long ms) {
        final long minutes = ms / DateUtils.MINUTE_IN_MILLIS;
        // Java division truncates toward zero, so negative input gives non-positive parts, for
        // example -61000 ms gives -1 minute and -1 second. Seconds always stay within -59..59, so
        // the int cast never overflows.
        final int seconds = (int) ((ms % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        return new Duration(minutes, seconds);
    }

    private Duration(long minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
    }
}
