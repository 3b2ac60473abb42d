package util;

public class DelplayTimer {
    /**
     * Delay in milliseconds.
     */
    public static long delplayMillis = 3000;
}
