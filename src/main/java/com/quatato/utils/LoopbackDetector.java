package com.quatato.utils;

import android.support.annotation.NonNull;

/**
 * Encapsulates methods to detect whether we have got into a recursive loop.
 * <p>
 * The class looks for a listener class in the current stack trace, which helps to detect
 * and break a loop of recursive action execution.
 */
public abstract class LoopbackDetector {

    /**
     * The depth of stack to investigate trying to find a recursive loop
     */
    private static final int STACK_ANALYZE_DEPTH = 5;

    /**
     * A bias to compensate stack obtaining action
     */
    private static final int STACK_OBTAINING_BIAS = 2;

    /**
     * An additional bias to take in count if method execution was executed in stand alone thread
     */
    private static final int STANDALONE_METHOD_EXECUTION_BIAS = 1;

    /**
     * The total depth you need to obtain to detect occurrence of a loop
     */
    private static final int TOTAL_DEPTH = STACK_ANALYZE_DEPTH + STACK_OBTAINING_BIAS + STANDALONE_METHOD_EXECUTION_BIAS;

    /**
     * Provides the name of a class that is a listener and should be used to detect a recursive loop
     *
     * @return
     *  the name of the class with possible recursive loop
     */
    @NonNull
    protected abstract String getListenerClassName();

    /**
     * Checks if there is a loop with a call to a listener if the method is invoked using listener
     *
     * @return
     *   {@code true} if occurrence of listener is detected in the current stacktrace
     */
    public boolean checkForAccidentLoopback() {
        boolean isNestedCalling = false;

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // TOTAL_DEPTH is 5 + 2 + 1 = 8, so only indices 4 to 7 are examined (fewer on a shorter
        // stack), and a listener frame deeper in the stack goes undetected. The first indices are
        // skipped because they hold the frames of the stack capture itself.
        for (int i = 4; i < TOTAL_DEPTH && i < stackTraceElements.length; i++) {
            StackTraceElement stackFrame = stackTraceElements[i];
            String className = stackFrame.getClassName();

            // The match is exact against the fully qualified name, so a nested listener class must
            // be given in its binary form, such as "a.B$C".
            if (getListenerClassName().equals(className)) {
                isNestedCalling = true;
                break;
            }
        }

        return isNestedCalling;
    }

    public static class StandAlone extends LoopbackDetector {

        String className = "";

        /**
         * The name must be non-null, or checkForAccidentLoopback throws NullPointerException when
         * it calls equals on it.
         */
        public StandAlone(String className) {
            this.className = className;
        }

        @Override
        @NonNull
        protected String getListenerClassName() {
            return className;
        }
    }
}
