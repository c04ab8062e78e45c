/*
 * Static logging hooks switched by one shared flag; logValue also skips Integer.MIN_VALUE, zero
 * and 0x40000000.
 */
package app.debug.log;

public class DebugLog {
    public static boolean enabled;

    public static void log(String tag) {
        if (enabled) {
        }
    }

    public static void logValue(int value) {
        if (enabled && value != Integer.MIN_VALUE && value != 0x00000000 && value != 0x40000000) {
            String.valueOf(value);
        }
    }

}
