/*
 * Wraps android.util.Log under the single tag LogUtils, gated by the constant LOGGER switch and a
 * minimum level, logLevel, set to DEBUG. Verbose output is therefore dropped, while debug, info,
 * warn and error pass. The debug and error variants append the caller's stack frame, taken from
 * element 1 of a throwaway RuntimeException's trace. getStackTracePrintText and countDuplicates
 * build printStackTrace-style text for an exception and its chain of causes. Frames a cause shares
 * with the trace above it are collapsed into "... n more".
 */
package cn.lorvaria.qqcarbox.util;

import android.util.Log;

public class LogUtil {

    private static final String LOG_TAG = "LogUtils";
    private static final boolean LOGGER = true;//true表示输出log
    private static final int logLevel = Log.DEBUG;//输出详细信息

    public static void verbose(String log) { // 详细信息输出log
        if (LOGGER) {
            // With logLevel set to DEBUG this test is false, so verbose calls print nothing.
            if (logLevel <= Log.VERBOSE)
                Log.v(LOG_TAG, log);
        }
    }

    public static void debug(String log) { // 调试信息输出log
        // Created only to read the stack: element 0 is this method and element 1 is the caller,
        // whose location is appended after the message.
        RuntimeException trace = new RuntimeException();
        // Pads the message to 50 characters so the caller locations line up in a column.
        String padded = String.format("%-50s", log);
        if (LOGGER) {
            if (logLevel <= Log.DEBUG)
                Log.d(LOG_TAG, padded + "\t\t\t@" + trace.getStackTrace()[1]);
        }
    }

    /**
     * This overload keeps the message on its own line and puts the caller location on the next
     * line after 50 spaces, which suits long or multi-line messages.
     */
    public static void debug(String log, boolean sd) { // 调试信息输出log
        RuntimeException trace = new RuntimeException();
        String padding = String.format("%-50s", "");
        if (LOGGER) {
            if (logLevel <= Log.DEBUG)
                Log.d(LOG_TAG, log + "\n" + padding + "\t\t\t@" + trace.getStackTrace()[1]);
        }
    }

    public static void info(String log) { // 报告信息输出log
        if (LOGGER) {
            if (logLevel <= Log.INFO)
                Log.i(LOG_TAG, log);
        }
    }

    public static void warn(String log) { // 警告信息输出log
        if (LOGGER) {
            if (logLevel <= Log.WARN)
                Log.w(LOG_TAG, log);
        }
    }

    public static void error(String log) { // 错误信息输出log
        RuntimeException trace = new RuntimeException();
        String padded = String.format("%-50s", log);
        if (LOGGER) {
            if (logLevel <= Log.ERROR)
                Log.e(LOG_TAG, padded + "\t\t\t@" + trace.getStackTrace()[1]);
        }
    }

    public static void error(String log, boolean sd) { // 错误信息输出log
        RuntimeException trace = new RuntimeException();
        String padding = String.format("%-50s", "");
        if (LOGGER) {
            if (logLevel <= Log.ERROR)
                Log.e(LOG_TAG, log + "\n" + padding + "\t\t\t@" + trace.getStackTrace()[1]);
        }
    }

    public static void error(Exception exception) { // 错误信息输出log
        if (LOGGER) {
            if (logLevel <= Log.ERROR)
                Log.e(LOG_TAG, getStackTracePrintText(exception));
        }
    }

    /**
     * Unlike the other methods, this logs regardless of LOGGER and logLevel. It folds the given
     * tag into the text because the real tag is always LogUtils.
     */
    public static void i(String tag, String msg) {
        Log.i(LOG_TAG, tag + "-->" + msg);
    }

    /**
     * 得到exception堆栈信息的字符串
     */
    public static String getStackTracePrintText(Exception e) {
        StringBuilder ePrintText = new StringBuilder();
        ePrintText.append(e.toString() + "\n");

        StackTraceElement[] parentStack = e.getStackTrace();
        for (StackTraceElement element : parentStack) {
            ePrintText.append("\tat " + element + "\n");
        }

        // Walks the chain of causes. Each cause's frames are compared with the trace printed just
        // before it, which is not always the top exception's trace.
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {

            ePrintText.append("Caused by: ");
            ePrintText.append(cause + "\n");
            StackTraceElement[] currentStack = cause.getStackTrace();
            int duplicates = countDuplicates(currentStack, parentStack);
            int length = currentStack.length - duplicates;
            for (int i = 0; i < length; i++) {
                ePrintText.append("\tat " + currentStack[i] + "\n");
            }
            if (duplicates > 0) {
                ePrintText.append("\t... " + duplicates + " more" + "\n");
            }
            parentStack = currentStack;
        }

        return ePrintText.toString();
    }

    private static int countDuplicates(StackTraceElement[] currentStack,
                                       StackTraceElement[] parentStack) {
        int duplicates = 0;
        int parentIndex = parentStack.length;
        // Compares frames from the bottom of both traces upward and stops at the first mismatch or
        // when either array runs out. Cause frames [a, b, main] against parent frames [x, b, main]
        // give 2, so only a is printed, followed by "... 2 more".
        for (int i = currentStack.length; --i >= 0 && --parentIndex >= 0; ) {
            StackTraceElement parentFrame = parentStack[parentIndex];
            if (parentFrame.equals(currentStack[i])) {
                duplicates++;
            } else {
                break;
            }
        }
        return duplicates;
    }
}
