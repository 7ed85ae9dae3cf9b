/*
 * Checks what LogUtil, Syslog and Operlog write by attaching a capturing appender to one named
 * log4j2 logger around each block of calls, then comparing the formatted message texts. The
 * appender has no layout, so only the message part is compared, not timestamps or logger levels.
 * The level test shows INFO for all three loggers, which is why the DEBUG calls through LogUtil
 * are expected to leave no line.
 */
package com.h3c.bigdata.itoa.adp.log

import java.util

import org.apache.logging.log4j.{Level, LogManager}
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Property
import org.apache.logging.log4j.core.{LogEvent, LoggerContext}
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

/**
  * The lines LogUtil writes through Syslog, Operlog and the diagnostic log, and the levels
  * that ConfigUtil reads from log4j2.xml and application.properties (INFO for all three).
  */
class LogUtilTest {

  /** The messages written to a logger while `body` runs. */
  private def captured(loggerName: String)(body: => Unit): Seq[String] = {
    val lines = ArrayBuffer[String]()
    // The appender has no filter or layout and ignores its own exceptions; appends lock the buffer
    // so concurrent log calls cannot interleave their writes.
    val appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
      override def append(event: LogEvent): Unit = lines.synchronized(lines += event.getMessage.getFormattedMessage)
    }
    appender.start()
    val context = LogManager.getContext(false).asInstanceOf[LoggerContext]
    val config = context.getConfiguration.getLoggerConfig(loggerName)
    config.addAppender(appender, null, null)
    // updateLoggers makes loggers that already exist pick up the changed config; without it the
    // appender would receive nothing.
    context.updateLoggers()
    try body finally {
      // Removed by its name in finally, so a failing body does not leave the appender attached for
      // later tests.
      config.removeAppender("capture")
      context.updateLoggers()
    }
    lines
  }

  @Test def levelsComeFromTheXmlThroughTheProperties(): Unit = {
    assertEquals(Seq("INFO", "INFO", "INFO"), Seq(ConfigUtil.getConfigSyslogLevel, ConfigUtil.getConfigDiagLogLevel, ConfigUtil.getConfigOperLogLevel))
    val context = LogManager.getContext(false).asInstanceOf[LoggerContext]
    for (name <- Seq("h3c.Syslog", "h3c.Diaglog", "h3c.Operlog")) {
      assertEquals(Level.INFO, context.getConfiguration.getLoggerConfig(name).getLevel)
    }
  }

  @Test def sysLogWritesSeverityMnemonicArgsAndMessageAndDropsWhatIsBelowTheLevel(): Unit = {
    val args = new util.LinkedHashMap[String, String]()
    args.put("user", "bob")
    // A blank value is expected to be left out, so only user appears in the lines.
    args.put("ip", " ")
    val lines = captured("h3c.Syslog") {
      LogUtil.sysLog(Severity.WARN, "LOGIN", args, "signed in")
      // DEBUG is below the INFO level, so this call is expected to yield no line.
      LogUtil.sysLog(Severity.DEBUG, "LOGIN", args, "too fine")
      LogUtil.sysLog(Severity.ERROR, "DISK", "disk full")
      // An empty mnemonic falls back to DEFAULT_MNEMONIC.
      LogUtil.sysLog(Severity.WARN, "", args, "no tag")
    }
    assertEquals(Seq("/WARN/LOGIN: -user=\"bob\"; signed in", "/ERROR/DISK: disk full",
      "/WARN/DEFAULT_MNEMONIC: -user=\"bob\"; no tag"), lines)
  }

  @Test def syslogFallbacksWriteOneLineAtTheirOwnLevel(): Unit = {
    val lines = captured("h3c.Syslog") {
      // Unlike LogUtil.sysLog, a direct DEBUG call still yields a line; an empty args string drops
      // the argument part.
      Syslog.debug("", "-a=\"1\"", "no tag")
      Syslog.error("DISK", "", "no args")
      Syslog.emergWithParam("", "no args either")
      Syslog.error("", "no tag either")
    }
    assertEquals(Seq("/DEBUG/DEFAULT_MNEMONIC: -a=\"1\"; no tag", "/ERROR/DISK: no args", "/EMERG/DEFAULT_MNEMONIC: no args either",
      "/ERROR/DEFAULT_MNEMONIC: no tag either"), lines)
  }

  @Test def operlogFallbacksWriteOneLine(): Unit = {
    val lines = captured("h3c.Operlog") {
      // debug, info and warnWithParam all show INFO in their text and only error shows ERROR; an
      // empty map writes no arguments.
      Operlog.debug("ADD", new util.HashMap[String, String](), "no args")
      Operlog.info("", "-a=1", "no tag")
      Operlog.warnWithParam("", "no args either")
      Operlog.error("", "no tag either")
    }
    assertEquals(Seq("/INFO/ADD: no args", "/INFO/DEFAULT_MNEMONIC: -a=1; no tag", "/INFO/DEFAULT_MNEMONIC: no args either",
      "/ERROR/DEFAULT_MNEMONIC: no tag either"), lines)
  }

  @Test def operLogSeverityFollowsTheResult(): Unit = {
    val lines = captured("h3c.Operlog") {
      // SUCCESS gives an INFO line marked Succeeded; FAILED gives WARN and adds the reason, and
      // the empty user IP is left out.
      LogUtil.operLog("ADD", "asset", "10.0.0.1", "admin", OperResult.SUCCESS, null, null, "added")
      LogUtil.operLog("DEL", "asset", "", "admin", OperResult.FAILED, "busy", null, "not deleted")
    }
    assertEquals(Seq(
      "/INFO/ADD: -Module=\"asset\"-UserIp=\"10.0.0.1\"-UserName=\"admin\"-OperResult=\"Succeeded\"; added",
      "/WARN/DEL: -Module=\"asset\"-UserName=\"admin\"-OperResult=\"Failed\"-Reason=\"busy\"; not deleted"), lines)
  }

  @Test def diagLogNamesItsCallerAndDropsWhatIsBelowTheLevel(): Unit = {
    val lines = captured("h3c.Diaglog") {
      LogUtil.diagLog(Severity.ERROR, "load {} failed: {}", "assets", "timeout")
      LogUtil.diagLog(Severity.DEBUG, "too fine")
      LogUtil.diagLog(Severity.DEBUG, "too fine for {}", "the formatted form")
    }
    assertEquals(1, lines.size)
    // The pattern expects the level padded to eight characters, a token, this test's class as
    // caller and a line number in parentheses, then the message with both placeholders filled.
    assertTrue(lines.head, lines.head.matches(
      "ERROR   /DIAG_LOG: \\S+ com\\.h3c\\.bigdata\\.itoa\\.adp\\.log\\.LogUtilTest.*\\(\\d+\\):load assets failed: timeout"))
  }
}
