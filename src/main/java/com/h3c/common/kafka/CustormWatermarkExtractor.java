/*
 * Gives each ACGRawLog its event time from logTime so Flink can emit watermarks that trail it by
 * the given bound.
 */
package com.h3c.common.kafka;

import com.h3c.common.bean.ACGRawLog;

import org.apache.flink.streaming.api.functions.timestamps.BoundedOutOfOrdernessTimestampExtractor;
import org.apache.flink.streaming.api.windowing.time.Time;

/**
 * 水位线分配器
 */
public class CustormWatermarkExtractor extends BoundedOutOfOrdernessTimestampExtractor<ACGRawLog> {

    public CustormWatermarkExtractor(Time maxOutOfOrderness) {
        super(maxOutOfOrderness);
    }

    @Override
    public long extractTimestamp(ACGRawLog acgRawLog) {
        // With a 5 second bound, a largest seen time of 10:00:05 gives a watermark of 10:00:00.
        return acgRawLog.logTime().getTime();
    }
}
