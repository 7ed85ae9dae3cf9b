/*
 * Front door for three kinds of log. Syslog and operation-log entries are handed to Syslog and
 * Operlog. Diagnostic entries are written through the slf4j logger named h3c.Diaglog, tagged with
 * the caller's class, method and line. Syslog and diagnostic calls first compare the message
 * severity with the level string ConfigUtil read, after mapping that string to a Severity.
 * Exceptions from the Syslog and Operlog writes are caught and reported as ERROR diagnostic
 * entries. Operation logs are never filtered by level.
 */
package com.h3c.bigdata.itoa.adp.log;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class LogUtil {

    private static final String EXCEPTION_ERROR_MESSAGE ="error:{}";
    protected static final String DIAG_LOG_STRING = "h3c.Diaglog";

    private LogUtil() {
    }

    public static void sysLog(Severity severity, String mnemonic, Map argsMap, String message) {
        try {
            if (!checkLevel4LoggingSysLog(severity)){
                return;
            }

            Syslog.write(mnemonic, argsMap, message, severity);
        } catch (Exception e) {
            // Only the exception's message is kept, which may be null, and the reported caller
            // will be this method.
            diagLog(Severity.ERROR, e.getMessage());
        }
    }

    public static void sysLog(Severity severity, String mnemonic, String message) {
        try {
            if (!checkLevel4LoggingSysLog(severity)){
                return ;
            }

            Syslog.write(mnemonic, null, message, severity);
        } catch (Exception e) {
            diagLog(Severity.ERROR, e.getMessage());
        }
    }

    public static void operLog(String mnemonic, String module, String userIP, String userName,
                               OperResult operResult, String reason, Map argsMap, String message) {
        try {
            // No level check here, unlike sysLog.
            Operlog.write(mnemonic, module, userIP, userName, operResult, reason, argsMap, message);
        } catch (Exception e) {
            diagLog(Severity.ERROR, e.getMessage());
        }
    }

    public static void diagLog(Severity severity, String message) {
        if (!checkLevel4LoggingDiag(severity)){
            return;
        }

        // Index 0 is getStackTrace itself and 1 is this method, so 2 is whoever called diagLog.
        String className = Thread.currentThread().getStackTrace()[2].getClassName();
        String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
        Logger diagLog = LoggerFactory.getLogger(DIAG_LOG_STRING);
        try {
            // The severity's string form is left-aligned and padded to eight characters so that
            // columns line up.
            diagLog.info("{}/{}: {} {}.{}({}):{}", String.format("%-8s", severity),"DIAG_LOG",
                    Thread.currentThread().getName(), className, methodName, lineNumber, message);
        } catch (Exception e) {
            diagLog.error(EXCEPTION_ERROR_MESSAGE,ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * A call with only a message string binds to the two-argument overload, because Java prefers
     * the non-varargs method.
     */
    public static void diagLog(Severity severity, String format, String... message) {
        if (!checkLevel4LoggingDiag(severity)){
            return;
        }

        Logger diagLog = LoggerFactory.getLogger(DIAG_LOG_STRING);
        try {
            // Each {} in format takes the next argument in turn, e.g. "a {} b {}" with "x", "y"
            // gives "a x b y".
            String formatStr = MessageFormatter.arrayFormat(format, message).getMessage();
            String className = Thread.currentThread().getStackTrace()[2].getClassName();
            String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            try {
                diagLog.info("{}/{}: {} {}.{}({}):{}", String.format("%-8s", severity),"DIAG_LOG",
                        Thread.currentThread().getName(), className, methodName, lineNumber, formatStr);
            } catch (Exception e) {
                diagLog.error(EXCEPTION_ERROR_MESSAGE,ExceptionUtils.getStackTrace(e));
            }
        } catch (Exception e) {
            diagLog.error(EXCEPTION_ERROR_MESSAGE, ExceptionUtils.getStackTrace(e));
        }
    }

    private static boolean checkLevel4LoggingDiag(Severity paramLevel) {
        Severity severity = getSeverity(ConfigUtil.getConfigDiagLogLevel()) ;
        // A message passes when its ordinal is not greater than the configured one, so which
        // severities get through depends on the declaration order of Severity.
        return (severity.ordinal() >= paramLevel.ordinal());
    }

    private static boolean checkLevel4LoggingSysLog(Severity paramLevel) {
        Severity severity = getSeverity(ConfigUtil.getConfigSyslogLevel()) ;
        return (severity.ordinal() >= paramLevel.ordinal());
    }

    /*
     * Gets the severity corresponding to the given level name, DEBUG if unknown or null
     * */
    private static Severity getSeverity(String level){
        // Upper-casing lets "warn" match WARN, and a missing level becomes DEBUG.
        String tempCompare = null != level ? level.toUpperCase() : "DEBUG";
        switch(tempCompare){
            case "EMERG":
                return Severity.EMERG ;
            case "ALERT":
                return Severity.ALERT ;
            case "CRITICAL":
                return Severity.CRITICAL ;
            case "ERROR":
                return Severity.ERROR ;
            case "WARN":
                return Severity.WARN ;
            case "NOTICE":
                return Severity.NOTICE ;
            case "INFO":
                return Severity.INFO ;
            case "DEBUG":
                return Severity.DEBUG ;
            // Names with no case here, such as log4j's TRACE or FATAL, also become DEBUG.
            default :
                return Severity.DEBUG ;
        }
    }

}
