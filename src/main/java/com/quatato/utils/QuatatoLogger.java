/*
 * Filters log messages against one static, process-wide level before passing them to a
 * java.util.logging Logger. Callers set the active level with setLogLevel and tag each message
 * with a level. Error messages skip the filter entirely.
 */
package com.quatato.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QuatatoLogger {

    public static class QuatatoLoggerLevel extends Level {
        public QuatatoLoggerLevel(String name, int value) {
            super(name, value);
        }
    }

    /**
     * These levels sit at INFO plus 0 to 6, and NONE shares INFO's number, but log() compares
     * levels by identity, so these numbers never decide filtering.
     */
    public static final QuatatoLoggerLevel NONE_LEVEL = new QuatatoLoggerLevel("NONE", Level.INFO.intValue() + 0);
    public static final QuatatoLoggerLevel WEB_SERVICE_LEVEL = new QuatatoLoggerLevel("WEB_SERVICE", Level.INFO.intValue() + 1);
    public static final QuatatoLoggerLevel FRAMEWORK_LEVEL = new QuatatoLoggerLevel("FRAMEWORK", Level.INFO.intValue() + 2);
    public static final QuatatoLoggerLevel ALL_LEVEL = new QuatatoLoggerLevel("ALL", Level.INFO.intValue() + 4);
    private static final QuatatoLoggerLevel ERROR_LEVEL = new QuatatoLoggerLevel("ERROR", Level.INFO.intValue() + 5);
    public static final QuatatoLoggerLevel DEBUG_LEVEL = new QuatatoLoggerLevel("DEBUG", Level.INFO.intValue() + 6);

    private static QuatatoLoggerLevel logLevel = QuatatoLogger.NONE_LEVEL;
    private static final Logger quatatoLogger = Logger.getLogger(QuatatoLogger.class.getName());

    public static boolean log(QuatatoLoggerLevel messageLogLevel, String message) {
        boolean logged;
        // A message passes only if the active level is ALL, or if it is exactly the message's
        // level and not NONE. For example, with FRAMEWORK active, a FRAMEWORK message is logged
        // and returns true, while a DEBUG message returns false.
        if (logLevel == ALL_LEVEL || (logLevel == messageLogLevel && logLevel != NONE_LEVEL)) {
            quatatoLogger.log(messageLogLevel, message);
            logged = true;
        } else {
            logged = false;
        }
        return logged;
    }

    public static void setLogLevel(QuatatoLoggerLevel newLogLevel) {
        logLevel = newLogLevel;
        // This announcement appears only when the new level is FRAMEWORK or ALL.
        log(FRAMEWORK_LEVEL, "Log level switched to " + logLevel);
    }

    public static boolean errorLog(String message) {
        // ERROR_LEVEL is private and sent straight to the Logger, so errors are written whatever
        // logLevel is.
        quatatoLogger.log(ERROR_LEVEL, message);
        return true;
    }
}
