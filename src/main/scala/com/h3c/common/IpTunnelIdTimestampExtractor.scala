/*
 * Stamps each tunnelInfo with its collect_time and emits watermarks lagging the wall clock by
 * delay milliseconds.
 */
package com.h3c.common

import com.h3c.itoa.tunnelInfo
import org.apache.flink.streaming.api.functions.AssignerWithPeriodicWatermarks
import org.apache.flink.streaming.api.watermark.Watermark

class IpTunnelIdTimestampExtractor (var delay: Int) extends AssignerWithPeriodicWatermarks[tunnelInfo] {

  override def getCurrentWatermark(): Watermark = {
    // Based on the clock, not on event times; e.g. now=100000 with delay=5000 gives 95000.
    new Watermark(System.currentTimeMillis()-delay)
  }

  override def extractTimestamp(t: tunnelInfo, l: Long): Long = {
    t.collect_time
  }
}
