/*
 * Writes syslog-style text lines of the form "/severity/mnemonic: [args; ]message" through one
 * SLF4J logger named by SYSLOG_LOG_STRING. Each severity has four static entry points: (mnemonic,
 * args, message), xxxWithParam(args, message), (mnemonic, message) and (message). The longer forms
 * hand off to the shorter ones when the mnemonic or args is null or empty, so each chain ends in
 * one String.format and one info call. Only the text carries the severity; every record is emitted
 * at the SLF4J info level. write builds the args string from a map and picks the format itself,
 * and info(Logger, String) is the one path that logs to a caller-supplied logger.
 */
package com.h3c.bigdata.itoa.adp.log;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no mutable state, only constants and the shared logger, so its methods need no setup and no
 * particular call order.
 */
public class Syslog {
    /**
     * Name under which the shared logger is obtained; where the records end up depends on how the
     * logging configuration treats this name.
     */
    public static final String SYSLOG_LOG_STRING = "h3c.Syslog";
    /**
     * Sink for every method except info(Logger, String); each call uses its info level whatever
     * severity the text names.
     */
    private static final Logger systemLog = LoggerFactory.getLogger(SYSLOG_LOG_STRING);
    /**
     * Fills severity, mnemonic and message in that order; with mnemonic "LOGIN" and message "ok"
     * the line reads "/<severity>/LOGIN: ok", where <severity> is the string form of the Severity
     * value passed in.
     */
    public static final String FORMAT_SYSLOG = "/%s/%s: %s";
    /**
     * Args go before the message and are separated from it by "; ", so mnemonic "LOGIN", args
     * -user="bob" and message "ok" give "/<severity>/LOGIN: -user="bob"; ok".
     */
    public static final String FORMAT_SYSLOG_WITH_PARAM = "/%s/%s: %s; %s";
    /**
     * Tag used in the text whenever a caller gives no mnemonic, or gives null or an empty string.
     */
    public static final String DEFAULT_MNEMONIC = "DEFAULT_MNEMONIC";
    /**
     * The whole args string must be one or more -key="value" pieces placed back to back. A key may
     * contain only letters, digits and underscore, and a value must be non-empty with no double
     * quote. So -user="bob"-port="80" matches, but -user=bob, -user="" and -user="bob" -port="80"
     * (note the space) do not.
     */
    public static final String ARGS_PATTERN = "^(-\\w+=\"[^\"]+\")+$";

    /**
     * Checks run in a fixed order: message first, then mnemonic, then args. An empty message
     * therefore throws even when the other two are fine. An empty mnemonic hands off to
     * debugWithParam, which still validates any non-empty args.
     */
    public static void debug(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            debugWithParam(args, message);
            return;
        }
        // A mnemonic with no args drops the "; " segment by falling back to the two-argument form.
        if (null == args || args.length() == 0) {
            debug(mnemonic, message);
            return;
        }
        // Validation comes before formatting, so malformed args throw and nothing is logged.
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.DEBUG, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Same as the three-argument form with DEFAULT_MNEMONIC fixed. Null or empty args fall through
     * to debug(message), so the output never ends up with an empty "; " segment.
     */
    public static void debugWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            debug(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.DEBUG, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * With no args segment, the only choice left is the mnemonic; an empty mnemonic defers to
     * debug(message).
     */
    public static void debug(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            debug(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.DEBUG, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every debug chain. Only length is checked, so a message of a single space passes and
     * is logged as is.
     */
    public static void debug(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.DEBUG, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Mirrors the debug family step for step, with only the Severity constant differing; the same
     * args rules apply, for example -host="db1" is accepted.
     */
    public static void info(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            infoWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            info(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.INFO, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * With args "-host=\"db1\"" and message "up" this logs "/<severity>/DEFAULT_MNEMONIC:
     * -host="db1"; up".
     */
    public static void infoWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            info(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.INFO, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * An empty mnemonic defers to info(message) rather than formatting an empty tag.
     */
    public static void info(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            info(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.INFO, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * Terminal form of the info chains, always tagged DEFAULT_MNEMONIC.
     */
    public static void info(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.INFO, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * The only method that writes to a caller-supplied logger instead of the shared one; it takes
     * no mnemonic or args. The message is checked before the logger is used, so a null logger
     * causes a NullPointerException only after the message passes.
     */
    public static void info(Logger logger, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.INFO, DEFAULT_MNEMONIC, message);
        logger.info(formatStr);
    }

    /**
     * Notice variant of the three-argument pattern, with the same order of handoffs to
     * noticeWithParam and notice(mnemonic, message).
     */
    public static void notice(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            noticeWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            notice(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.NOTICE, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * An empty args string leads to notice(message); non-empty args must match ARGS_PATTERN or an
     * exception is thrown.
     */
    public static void noticeWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            notice(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.NOTICE, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument notice form; an empty mnemonic defers to notice(message).
     */
    public static void notice(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            notice(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.NOTICE, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every notice chain.
     */
    public static void notice(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.NOTICE, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * For example, mnemonic "DISK", args -used="91" and message "high" produce "/<severity>/DISK:
     * -used="91"; high", still at the logger's info level.
     */
    public static void warn(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            warnWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            warn(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.WARN, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Fixes DEFAULT_MNEMONIC; args such as -used=91 without quotes fail ARGS_PATTERN and throw.
     */
    public static void warnWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            warn(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.WARN, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument warn form; an empty mnemonic defers to warn(message).
     */
    public static void warn(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            warn(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.WARN, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every warn chain.
     */
    public static void warn(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.WARN, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Error variant; a null mnemonic and null args together end at error(message) after two
     * handoffs.
     */
    public static void error(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            errorWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            error(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.ERROR, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Error form with args and DEFAULT_MNEMONIC; empty args defer to error(message).
     */
    public static void errorWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            error(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.ERROR, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument error form; an empty mnemonic defers to error(message).
     */
    public static void error(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            error(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.ERROR, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every error chain.
     */
    public static void error(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.ERROR, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Critical variant of the three-argument pattern, with handoffs to criticalWithParam and
     * critical(mnemonic, message).
     */
    public static void critical(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            criticalWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            critical(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.CRITICAL, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Fixes DEFAULT_MNEMONIC; empty args defer to critical(message).
     */
    public static void criticalWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            critical(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.CRITICAL, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument critical form; an empty mnemonic defers to critical(message).
     */
    public static void critical(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            critical(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.CRITICAL, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every critical chain.
     */
    public static void critical(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.CRITICAL, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Alert variant of the three-argument pattern, with the same check order: message, then
     * mnemonic, then args.
     */
    public static void alert(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            alertWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            alert(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.ALERT, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Fixes DEFAULT_MNEMONIC; empty args defer to alert(message).
     */
    public static void alertWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            alert(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.ALERT, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument alert form; an empty mnemonic defers to alert(message).
     */
    public static void alert(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            alert(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.ALERT, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every alert chain.
     */
    public static void alert(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.ALERT, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Emerg variant of the three-argument pattern, with the same check order: message, then
     * mnemonic, then args.
     */
    public static void emerg(String mnemonic, String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            emergWithParam(args, message);
            return;
        }
        if (null == args || args.length() == 0) {
            emerg(mnemonic, message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.EMERG, mnemonic, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Fixes DEFAULT_MNEMONIC; empty args defer to emerg(message).
     */
    public static void emergWithParam(String args, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == args || args.length() == 0) {
            emerg(message);
            return;
        }
        if (!Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        String formatStr = String.format(FORMAT_SYSLOG_WITH_PARAM, Severity.EMERG, DEFAULT_MNEMONIC, args, message);
        systemLog.info(formatStr);
    }

    /**
     * Two-argument emerg form; an empty mnemonic defers to emerg(message).
     */
    public static void emerg(String mnemonic, String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        if (null == mnemonic || mnemonic.length() == 0) {
            emerg(message);
            return;
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.EMERG, mnemonic, message);
        systemLog.info(formatStr);
    }

    /**
     * End of every emerg chain.
     */
    public static void emerg(String message) {
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        String formatStr = String.format(FORMAT_SYSLOG, Severity.EMERG, DEFAULT_MNEMONIC, message);
        systemLog.info(formatStr);
    }

    /**
     * Takes the severity as a parameter instead of fixing it per method and does not delegate to
     * the other methods. It formats the args from the map itself and writes a single record. A
     * null severity is printed by %s as the text "null".
     */
    public static void write(String mnemonic, Map argsMap, String message, Severity severity) {
        // A mutable buffer is needed because the lambda below cannot reassign a local variable but
        // can append to an object it captures.
        StringBuffer argsBuffer = new StringBuffer("");
        if (null == message || message.length() == 0) {
            throw new RuntimeException("message is null");
        }
        // A null or empty map leaves the buffer empty, so the record is written without the "; "
        // segment.
        if (null != argsMap && argsMap.size() > 0) {
            argsMap.forEach((k, v) -> {
                // Entries whose value is null or blank (after toString) are skipped. Keys are
                // appended as they are, so {user=bob, note=" "} yields -user="bob". The pieces
                // follow the map's own iteration order.
                if (null != v && StringUtils.isNotBlank(v.toString())) {
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"");
                }
            });
        }
        String args = argsBuffer.toString();
        // The buffer's toString never returns null, so this test amounts to checking for
        // emptiness.
        boolean isBlankArgs = (null == args || args.length() == 0);
        // With no mnemonic the record is tagged DEFAULT_MNEMONIC. Either way it is written once,
        // below, at the given severity.
        if (null == mnemonic || mnemonic.length() == 0) {
            mnemonic = DEFAULT_MNEMONIC;
        }
        // Even built args are checked. A key outside letters, digits and underscore (such as
        // "src.ip") or a value containing a double quote makes this throw, and nothing is logged.
        if (!isBlankArgs && !Pattern.matches(ARGS_PATTERN, args)) {
            throw new RuntimeException("the format of args is not -key=value");
        }
        // With mnemonic "AUTH", map {user=bob} and message "ok" this gives "/<severity>/AUTH:
        // -user="bob"; ok"; an empty map gives "/<severity>/AUTH: ok".
        String formatStr = isBlankArgs
                ? String.format(FORMAT_SYSLOG, severity, mnemonic, message)
                : String.format(FORMAT_SYSLOG_WITH_PARAM, severity, mnemonic, args, message);
        // Written at the info level no matter which severity was passed.
        systemLog.info(formatStr);
    }
}
