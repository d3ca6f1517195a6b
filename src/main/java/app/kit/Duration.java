package app.kit;

public final class Duration {
    public final long minutes;
    public final int seconds;

    /**
     * Keeps whole minutes and leftover whole seconds and drops the milliseconds. For example,
     * 125500 ms gives 2 min 5 s.
     */
    public static Duration fromMillis(final long ms) {
        final long minutes = ms / 60000L;
        final int seconds = (int) ((ms % 60000L) / 1000L);
        return new Duration(minutes, seconds);
    }

    private Duration(long minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
    }
}
