/*
 * Static facade that turns operation events into one text line each, shaped /SEVERITY/mnemonic:
 * message, or /SEVERITY/mnemonic: args; message when key-value args are given. Every line goes to
 * one SLF4J logger through its info call, so the severity exists only inside the text. Each
 * severity has an overload taking a ready args string and one taking the standard module, user IP,
 * user name, result and reason fields plus a map of extras; debug also takes a bare map.
 * buildArgsStringBuffer and the map loops turn these into -Key=value segments. The args forms
 * first pass through checkParam, which rejects an empty message or malformed args and, when the
 * mnemonic or args is empty, writes a shorter INFO line itself and stops the caller; write picks
 * INFO or WARN from the operation result.
 */
package com.h3c.bigdata.itoa.adp.log;

import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the class holds no instance state; the only shared object is the
 * logger below.
 */
public class Operlog {
    /**
     * Name of the SLF4J logger that receives every line; logging configuration that targets this
     * name decides where the lines end up.
     */
    public static final String OPER_LOG_STRING = "h3c.Operlog";
    private static final Logger operationLog = LoggerFactory.getLogger(OPER_LOG_STRING);

    /**
     * Plain form, filled as severity, mnemonic, message: DEBUG, "a.b", "started" gives /DEBUG/a.b:
     * started.
     */
    private static final String FORMAT_OPERLOG = "/%s/%s: %s";
    /**
     * Form with args between mnemonic and message: INFO, "a.b", "-k=1", "done" gives /INFO/a.b:
     * -k=1; done.
     */
    private static final String FORMAT_OPERLOG_WITH_PARAM = "/%s/%s: %s; %s";
    /**
     * Written in place of a mnemonic by the overloads that take none and by every fallback for an
     * empty mnemonic.
     */
    private static final String DEFAULT_MNEMONIC = "DEFAULT_MNEMONIC";
    /**
     * args must begin with a dash, optional word characters and an equals sign; the possessive .*+
     * then takes the rest of the line, so later segments are not checked one by one. -a=1-b c
     * passes, -a b=1 fails at the space, and k=1 fails for lacking the leading dash.
     */
    private static final String ARGS_PATTERN = "^(-\\w*=.*+)+$";





    /**
     * adp格式日志，module和key以及value直接内置在args中例如(args=-module=\"test\"-key=value)，message表示的
     * 是具体日志
     * @param mnemonic log.graph.flow.ext
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
       public static void debug(String mnemonic, String args, String message) {
        // checkParam returns true only after writing its own INFO fallback line, so returning here
        // avoids a second line; an empty message or malformed args throws instead.
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.DEBUG, mnemonic, args, message);
        // The DEBUG level lives in the formatted text; the logger call is info here as in every
        // method of this class.
        operationLog.info(formatStr);
    }

    /**
     * argsMap中的键值对以 -key=value 的形式拼接到args中，message表示的是具体日志
     * @param mnemonic log.graph.flow.ext
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void debug(String mnemonic, Map argsMap, String message) {
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Entries are appended in the map's iteration order with no quoting: {a=1, b=2} gives
        // -a=1-b=2. A null or empty map leaves args empty, which makes checkParam write
        // /INFO/mnemonic: message instead of a DEBUG line.
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=").append(v)
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.DEBUG, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * adp格式日志，module、userIP、userName、operResult、reason以及argsMap拼接到args中，message表示的是具体日志
     * @param mnemonic log-digit.graph.flow.ext
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void debug(String mnemonic, String module, String userIP, String userName, String operResult,
                             String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // The five fields are appended unquoted and even when null, so a null value becomes the
        // text null, and args always starts with -Module= and is never empty; checkParam's
        // empty-args fallback cannot trigger here.
        argsBuffer.append("-").append("Module").append("=").append(module).append("-").append("UserIp").append("=").append(userIP)
                .append("-").append("UserName").append("=").append(userName)
                .append("-").append("OperResult").append("=").append(operResult).append("-")
                .append("Reason").append("=").append(reason);
        if(null != argsMap && argsMap.size() >0){
            // Extra entries follow the fixed fields unquoted, null values included.
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=").append(v)
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.DEBUG, mnemonic, args, message);
        operationLog.info(formatStr);
    }


    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void debugWithParam(String args, String message) {
        // With no mnemonic parameter, DEFAULT_MNEMONIC fills that slot; empty args falls back to
        // info(message), which writes INFO, not DEBUG.
        if (checkParam(args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.DEBUG, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void debug(String mnemonic, String message){

        // The message is checked before the mnemonic, so an empty message throws even when the
        // mnemonic is empty too; a message of only spaces passes because only length is tested.
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // Delegates so the line carries DEFAULT_MNEMONIC; debug("x") with an empty mnemonic
            // writes /DEBUG/DEFAULT_MNEMONIC: x.
            debug(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.DEBUG, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void debug(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.DEBUG, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }


    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void info(String mnemonic, String args, String message) {
        // An empty mnemonic sends checkParam into infoWithParam, which re-enters the two-argument
        // check; empty mnemonic and empty args together end in info(message).
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.INFO, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void infoWithParam(String args, String message) {
        // Same two-argument check as the other WithParam methods; here the fallback and the normal
        // line share the INFO level.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.INFO, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }


    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对，值为空的项不输出
     * @param message 具体日志
     */
    public static void info(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                              String reason, Map argsMap, String message){

        StringBuffer argsBuffer = new StringBuffer("");
        String args = "";
        // The fixed fields come first; buildArgsStringBuffer skips blank ones but always adds
        // OperResult, so args is never empty in this overload.
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) -> {
                // Only this overload drops map entries whose value is null or blank; the other
                // quoted overloads write them as -k="null" or -k=" ". Here {host=srv1, note=" "}
                // adds just -host="srv1".
                if (null != v && isNotBlank(v.toString())){
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"");
                }
            });
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.INFO, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    public static void info(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        // Also the target of checkParam's empty-args branch, so empty args in any severity's
        // three-argument form ends here as an INFO line.
        if(null == mnemonic || mnemonic.length() == 0){
            info(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.INFO, mnemonic, message);
        operationLog.info(formatStr);
    }

    /**
     * Last step of both fallback chains; writes /INFO/DEFAULT_MNEMONIC: message.
     */
    public static void info(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.INFO, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void notice(String mnemonic, String args, String message) {
        // Same flow as info with NOTICE in the text; any fallback taken inside checkParam still
        // writes INFO.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.NOTICE, mnemonic, args, message);
        operationLog.info(formatStr);
    }


    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void notice(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                      String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        // Values are quoted but, unlike info, null and blank values are kept: {x=null} adds
        // -x="null".
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.NOTICE, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void noticeWithParam(String args, String message) {
        // Empty args here falls back to info(message), so the line loses the NOTICE level.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.NOTICE, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void notice(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // notice("", "m") writes /NOTICE/DEFAULT_MNEMONIC: m.
            notice(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.NOTICE, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void notice(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.NOTICE, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void warn(String mnemonic, String args, String message) {
        // A valid call such as warn("a.b", "-k=1", "m") writes /WARN/a.b: -k=1; m.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.WARN, mnemonic, args, message);
        operationLog.info(formatStr);
    }


    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void warn(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Prefix built from the standard fields, then every map entry quoted, null values written
        // as "null".
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.WARN, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void warnWithParam(String args, String message) {
        // Passes checkParam only with non-empty args matching ARGS_PATTERN; otherwise an INFO line
        // is written or an exception thrown.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.WARN, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void warn(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        // Delegates to warn(message) so DEFAULT_MNEMONIC is used.
        if(null == mnemonic || mnemonic.length() == 0){
            warn(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.WARN, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void warn(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.WARN, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void error(String mnemonic, String args, String message) {
        // Malformed args such as "k=1" throw from checkParam and nothing is written.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ERROR, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void error(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                 String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // The map loop below appends after the prefix, so its entries always follow Reason when
        // Reason is present.
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ERROR, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void errorWithParam(String args, String message) {
        // With DEFAULT_MNEMONIC and args "-e=1", message "m" gives /ERROR/DEFAULT_MNEMONIC: -e=1;
        // m.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ERROR, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void error(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // Message was validated above, so error(message) cannot throw for it.
            error(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.ERROR, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void error(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.ERROR, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }


    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void critical(String mnemonic, String args, String message) {
        // Severity CRITICAL only appears when mnemonic and args are both non-empty and args
        // matches.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.CRITICAL, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void criticalWithParam(String args, String message) {
        // Empty args falls back to info(message), an INFO line.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.CRITICAL, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void critical(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // Calls the one-argument critical declared further down, which writes
            // DEFAULT_MNEMONIC.
            critical(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.CRITICAL, mnemonic, message);
        operationLog.info(formatStr);
    }


    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void critical(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                    String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Fixed fields first, then map entries in iteration order, each value quoted.
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.CRITICAL, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    public static void critical(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        // critical("x") writes /CRITICAL/DEFAULT_MNEMONIC: x.
        String formatStr = String.format(FORMAT_OPERLOG, Severity.CRITICAL, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void alert(String mnemonic, String args, String message) {
        // Empty mnemonic or args ends in an INFO fallback line, not ALERT.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ALERT, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void alert(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                 String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Same prefix and quoted map loop as the other standard-field overloads.
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ALERT, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void alertWithParam(String args, String message) {
        // Two-argument check first; only matching args reach the ALERT line.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.ALERT, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void alert(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // Delegates to alert(message) for the DEFAULT_MNEMONIC form.
            alert(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.ALERT, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void alert(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.ALERT, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void emerg(String mnemonic, String args, String message) {
        // Malformed args throw; empty mnemonic or args write INFO instead of EMERG.
        if (checkParam(mnemonic, args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.EMERG, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void emerg(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                                 String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Fixed fields first; null map values are written as "null".
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.EMERG, mnemonic, args, message);
        operationLog.info(formatStr);
    }

    /**
     * @param args -module="applog" -username="name1" -key=value
     * @param message 具体日志
     */
    public static void emergWithParam(String args, String message) {
        // emergWithParam("-k=1", "m") writes /EMERG/DEFAULT_MNEMONIC: -k=1; m.
        if (checkParam(args, message)) {
            return;
        }
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.EMERG, DEFAULT_MNEMONIC, args, message);
        operationLog.info(formatStr);
    }

    public static void emerg(String mnemonic, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == mnemonic || mnemonic.length() == 0){
            // Delegates to emerg(message) so DEFAULT_MNEMONIC is written.
            emerg(message);
            return;
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.EMERG, mnemonic, message);
        operationLog.info(formatStr);
    }

    public static void emerg(String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        String formatStr = String.format(FORMAT_OPERLOG, Severity.EMERG, DEFAULT_MNEMONIC ,message);
        operationLog.info(formatStr);
    }


    /**
     * 根据操作结果选择级别：成功记为INFO，失败记为WARN
     * @param mnemonic 记录日志标识,log.graph.flow.ext..............
     * @param module 模块
     * @param userIP IP地址
     * @param userName 用户名
     * @param operResult 操作结果
     * @param reason 失败对应的原因
     * @param argsMap 附加的键值对
     * @param message 具体日志
     */
    public static void write(String mnemonic, String module, String userIP, String userName, OperResult operResult,
                             String reason, Map argsMap, String message){
        StringBuilder argsBuffer = new StringBuilder("");
        String args = "";
        // Built like the other standard-field overloads, so args is never empty and null map
        // values appear as "null".
        argsBuffer.append(buildArgsStringBuffer(module, userIP, userName, operResult, reason));
        if(null != argsMap && argsMap.size() >0){
            argsMap.forEach((k,v) ->
                    argsBuffer.append("-").append(k).append("=\"").append(v).append("\"")
            );
        }
        args = argsBuffer.toString();
        if (checkParam(mnemonic, args, message)) {
            return;
        }

        // Provisional INFO line; the switch below rewrites it for SUCCESS or FAILED.
        String formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.INFO, mnemonic, args, message);
        // The severity follows the result: SUCCESS is written as INFO and FAILED as WARN. A null
        // result keeps the INFO line formatted just above.
        switch (null == operResult ? OperResult.SUCCESS : operResult) {
            case SUCCESS:
                formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.INFO, mnemonic, args, message);
                break;
            case FAILED:
                formatStr = String.format(FORMAT_OPERLOG_WITH_PARAM, Severity.WARN, mnemonic, args, message);
                break;
            // Any other result constant keeps the provisional INFO line.
            default:
                break;
        }
        // For FAILED with mnemonic a.b and message m the written line starts /WARN/a.b: and ends ;
        // m.
        operationLog.info(formatStr);
    }

    // Validates the message and that args has the -key=value form. Returns true when the line
    // was already written in its form without mnemonic or without args, so the caller stops.
    private static boolean checkParam(String mnemonic, String args, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        // Hands off to infoWithParam, so the line is INFO whichever severity called; empty args
        // there goes on to info(message).
        if(null == mnemonic || mnemonic.length() == 0){
            infoWithParam(args, message);
            return true;
        }

        // Empty args gives the plain form: info("a.b", "m") writes /INFO/a.b: m.
        if(null == args || args.length() == 0){
            info(mnemonic, message);
            return true;
        }

        // Checked last, so an empty mnemonic or args never reaches the pattern test; non-matching
        // args throw rather than being written.
        if(!Pattern.matches(ARGS_PATTERN, args)){
            throw new RuntimeException("the format of args is not -key=value");
        }
        return false;
    }

    /**
     * Two-argument variant used by the WithParam methods: same order of checks without the
     * mnemonic step.
     */
    private static boolean checkParam(String args, String message){
        if (null == message || message.length() == 0){
            throw new RuntimeException("message is null");
        }

        if(null == args || args.length() == 0){
            info(message);
            return true;
        }

        if(!Pattern.matches(ARGS_PATTERN, args)){
            throw new RuntimeException("the format of args is not -key=value");
        }
        return false;
    }

    /**
     * Builds the fixed prefix of -Key="value" segments; blank module, user IP, user name and
     * reason are left out. With module "m" and the rest blank, the prefix is -Module="m" followed
     * by -OperResult= and the quoted result.
     */
    private static StringBuilder buildArgsStringBuffer(String module, String userIP, String userName, OperResult operResult,
                                                       String reason)  {
        StringBuilder argsBuffer = new StringBuilder("");
        if(isNotBlank(module)){
            argsBuffer.append("-").append("Module=\"").append(module).append("\"");
        }

        if(isNotBlank(userIP)){
            argsBuffer.append("-").append("UserIp=\"").append(userIP).append("\"");
        }

        if(isNotBlank(userName)){
            argsBuffer.append("-").append("UserName=\"").append(userName).append("\"");
        }

        // Written even when operResult is null, as the text null, which keeps the prefix non-empty
        // and starting with a dash, so checkParam's empty-args branch is never taken for these
        // overloads.
        argsBuffer.append("-").append("OperResult=\"").append(operResult).append("\"");

        if(isNotBlank(reason)){
            argsBuffer.append("-").append("Reason=\"").append(reason).append("\"");
        }

        return argsBuffer;
    }

    /**
     * <p>Checks if a CharSequence is whitespace, empty ("") or null.</p>
     *
     * <pre>
     * isBlank(null)      = true
     * isBlank("")        = true
     * isBlank(" ")       = true
     * isBlank("bob")     = false
     * isBlank("  bob  ") = false
     * </pre>
     *
     * @param cs
     *            the CharSequence to check, may be null
     * @return <code>true</code> if the CharSequence is null, empty or whitespace
     */
    public static boolean isBlank(final CharSequence cs) {
        // Uses Character.isWhitespace, so a no-break space (U+00A0) is not whitespace and a string
        // made only of it counts as not blank.
        int strLen;
        // The assignment inside the test caches the length for the loop; it is skipped when cs is
        // null.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        // Returns at the first non-whitespace character, e.g. index 2 for "  bob".
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(cs.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Checks if a CharSequence is not empty (""), not null and not whitespace only.</p>
     *
     * <pre>
     * isNotBlank(null)      = false
     * isNotBlank("")        = false
     * isNotBlank(" ")       = false
     * isNotBlank("bob")     = true
     * isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param cs
     *            the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is
     *         not empty and not null and not whitespace
     */
    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }
}
