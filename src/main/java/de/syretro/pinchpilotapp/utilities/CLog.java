package de.syretro.pinchpilotapp.utilities;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Wraps the android Log class and allows for debugging the source code.
 * In addition, it sends non jUnit error messages to crashlytics to track down
 * error situations.
 * <p>
 */
@SuppressWarnings("WeakerAccess")
public class CLog {

    /*
     * Log Verbose
     */
    public static void v(String tag, String msg) {
        if (isJUnitTest()) {
            System.out.println(msg);
        } else {
            Log.v(tag, msg);
        }
    }

    /*
     * Log Verbose with exception
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (isJUnitTest()) {
            System.out.println(msg + '\n' + tr);
        } else {
            Log.v(tag, msg, tr);
        }
    }

    /*
     * Log Info
     */
    public static void i(String tag, String msg) {
        if (isJUnitTest()) {
            System.out.println(msg);
        } else {
            Log.i(tag, msg);
        }
    }

    /*
     * Log Info with exception
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (isJUnitTest()) {
            System.out.println(msg + '\n' + tr);
        } else {
            Log.i(tag, msg, tr);
        }
    }

    /*
     * Log Warning
     */
    public static void w(String tag, String msg) {
        if (isJUnitTest()) {
            System.out.println(msg);
        } else {
            Log.w(tag, msg);
        }
    }

    /*
     * Log Warning with exception
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (isJUnitTest()) {
            System.out.println(msg + '\n' + tr);
        } else {
            Log.w(tag, msg, tr);
        }
    }

    /*
     * Log Error
     */
    public static void e(String tag, Throwable tr) {
        if (isJUnitTest()) {
            // Tests get the full stack trace; the overload below prints only the message and the
            // throwable's toString.
            tr.printStackTrace();
        } else {
            // Only the error levels reach Crashlytics, and each call adds a non-fatal report
            // there.
            Crashlytics.logException(tr);
            Log.e(tag, "E: ", tr);
        }
    }

    /*
     * Log Error with exception
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isJUnitTest()) {
            System.out.println(msg + '\n' + tr);
        } else {
            Crashlytics.logException(tr);
            Log.e(tag, msg, tr);
        }
    }

    /*
     * Log Debug
     */
    public static void d(String tag, String msg) {
        if (isJUnitTest()) {
            System.out.println(msg);
        } else {
            Log.d(tag, msg);
        }
    }

    /*
     * Log Debug with exception
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (isJUnitTest()) {
            System.out.println(msg + '\n' + tr);
        } else {
            Log.d(tag, msg, tr);
        }
    }

    /*
     * Helpermethod to check whether we are in a JUnit testing environment
     */
    private static boolean isJUnitTest() {
        // Scans the whole current call stack for any org.junit class on every log call. Under a
        // JUnit runner output goes to stdout, because android.util.Log is stubbed in local unit
        // tests.
        StackTraceElement[] list = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : list) {
            if (element.getClassName().startsWith("org.junit.")) {
                return true;
            }
        }
        return false;
    }
}
