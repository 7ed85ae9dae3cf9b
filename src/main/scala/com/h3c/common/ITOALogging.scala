package com.h3c.common

import org.slf4j.{Logger, LoggerFactory}

/**
  * 日志混入特质。The logger is transient and made on first use, so a Serializable class that mixes
  * this in can be shipped inside Flink functions and gets a fresh logger where it runs.
  */
trait ITOALogging {

  @transient private lazy val logger: Logger = LoggerFactory.getLogger(getClass.getName.stripSuffix("$"))

  def logInfo(msg: String): Unit = logger.info(msg)

  /**
    * The message is built only when error logging is enabled.
    */
  def logError(msg: () => String): Unit = if (logger.isErrorEnabled) logger.error(msg())
}
