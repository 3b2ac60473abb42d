package util;

public class DelplayTimer {
    /**
     * Delay in milliseconds despite the name.
     */
    public static long delplaySecond = 3000;
}
