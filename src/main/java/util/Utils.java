/*
 * Static helpers that share one Random and no other state: a random int in a closed range, dp and
 * sp to pixel conversion, a connected-network check, Chinese numerals for an int, and a check
 * whether an activity class heads or roots a running task. The numeral conversion works in two
 * layers: integerToChinese handles zero, the sign, the 万 group and the 10–19 reading, and hands
 * each group of up to four digits to section.
 */
package util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.Random;

/**
 * 常用工具：随机数、尺寸换算、网络状态、中文数字、界面是否在任务栈中
 */
public class Utils {
    private static final Random RANDOM = new Random();
    /**
     * Indexed by digit value, 0 to 9.
     */
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Indexed by the power of ten inside a four-digit group; the ones place has no unit.
     */
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * Returns a random int from min to max, both included: getRandom(0,3) gives 0, 1, 2 or 3.
     */
    public static int getRandom(int min, int max) {
        // max - min + 1 is the number of values in the range, and nextInt throws unless it is
        // positive, so min must not exceed max and the span must fit in an int.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5; negative results are truncated toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also carries the user's font size setting, so text sizes follow it.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 阿拉伯数字转中文数字，例如 3 为 "三"，12 为 "十二"，105 为 "一百零五"。
     */
    public static String integerToChinese(int number) {
        if (number == 0)
            return DIGITS[0];
        if (number < 0)
            return "负" + integerToChinese(-number);
        String text;
        // Trace for 100005: low = 5 and the high part 10 spells 十, giving 十万; low is under 1000,
        // so 零 comes before 五, giving 十万零五.
        if (number >= 10000) {
            int low = number % 10000;
            text = integerToChinese(number / 10000) + "万";
            if (low > 0)
                text += (low < 1000 ? DIGITS[0] : "") + section(low);
            return text;
        }
        text = section(number);
        // 10 to 19 are read 十, 十一 ... 十九, without the leading 一.
        if (number >= 10 && number < 20)
            text = text.substring(1);
        return text;
    }

    /**
     * Spells 1 to 9999 from the thousands down, skipping leading zeros; each inner run of zeros
     * becomes a single 零, and trailing zeros add nothing. For 1005: 一千, two zeros set the flag,
     * then 零 and 五 give 一千零五. Zero gives an empty string.
     */
    private static String section(int number) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int i = 3; i >= 0; i--) {
            int d = number / (int) Math.pow(10, i) % 10;
            if (d == 0) {
                if (sb.length() > 0)
                    zero = true;
                continue;
            }
            if (zero) {
                sb.append(DIGITS[0]);
                zero = false;
            }
            sb.append(DIGITS[d]).append(UNITS[i]);
        }
        return sb.toString();
    }

    /**
     * Whether an activity of the given class is at the top or the bottom of one of this app's
     * tasks.
     */
    public static boolean isAlive(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
        if (tasks == null)
            return false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (isClass(task.topActivity, cls) || isClass(task.baseActivity, cls))
                return true;
        }
        return false;
    }

    /**
     * Compares fully qualified class names; a task with no component never matches.
     */
    private static boolean isClass(ComponentName component, Class<?> cls) {
        return component != null && component.getClassName().equals(cls.getName());
    }
}
