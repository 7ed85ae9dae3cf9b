/*
 * Eight severity levels, declared from EMERG down to DEBUG, whose names Operlog writes into the
 * /SEVERITY/ part of each line.
 */
package com.h3c.bigdata.itoa.adp.log;

/**
 * 级别
 */
public enum Severity
{
    /**
     * 紧急 (emergency)
     */
    EMERG,

    /**
     * 影响业务 (alert)
     */
    ALERT,

    /**
     * 非常关键的问题，请管理员注意
     */
    CRITICAL,

    /**
     * 错误事件，管理员应当注意
     */
    ERROR,

    /**
     * 警告，管理员应当注意
     */
    WARN,

    /**
     * 异常事件需要管理员注意
     */
    NOTICE,

    /**
     * 常规事件 (informational)
     */
    INFO,

    /**
     * debug
     */
    DEBUG;

    /**
     * Case-insensitive lookup by name: "warn" gives WARN, while an unknown name or null gives null
     * rather than an exception.
     */
    public static Severity getGeneratingStrategy(String value)
    {
        for (Severity g : Severity.values())
        {
            // 大小写不敏感的匹配
            if (g.toString().equalsIgnoreCase(value))
            {
                return g;
            }
        }

        return null;
    }
}
