/*
 * Records a message count of one type over a window of whole hours, formatting the window's bounds
 * as strings for a pipe-delimited line or a map.
 */
package com.h3c.common

import scala.collection.mutable
import org.joda.time.DateTime

case class MessageCount(startTimeMs: Long,
                        intervalHour: Int,
                        count: Long,
                        messageType: String
                       ) {
  /**
   * Truncation modulo this value aligns to whole epoch hours, while DateTime formats in the
   * default zone.
   */
  val hourMs = 60 * 60 * 1000
  val minuteMs = 60 * 1000
  // 起始时间按整点截断，结束时间为起始后 intervalHour 小时减一分钟
  val startTime: String = new DateTime(startTimeMs - startTimeMs % hourMs).toString("yyyy-MM-dd-HH:mm")
  /**
   * Example: startTimeMs exactly 10:00, intervalHour 2 gives 11:59. The Int product overflows once
   * intervalHour exceeds 596.
   */
  val endTime: String = new DateTime(startTimeMs - startTimeMs % hourMs - minuteMs + intervalHour * hourMs).toString("yyyy-MM-dd-HH:mm")

  /**
   * Ends with a trailing pipe after the type.
   */
  override def toString(): String = s"$startTime|$endTime|$count|$messageType|"

  /**
   * Builds a new map on each call; count stays a Long.
   */
  def toMap(): mutable.Map[String, Any] = {
    mutable.Map(
      "startTime" -> startTime,
      "endTime" -> endTime,
      "count" -> count,
      "messageType" -> messageType
    )
  }
}
