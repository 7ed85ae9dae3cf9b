/*
 * Turns each Kafka record into a KafkaEvent holding the UTF-8 decoded key and value, plus the
 * topic, partition, offset and local arrival time. It also writes an event back to Kafka as the
 * UTF-8 bytes of its toString.
 */
package com.h3c.common.kafka;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.flink.api.common.serialization.SerializationSchema;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.TypeExtractor;
import org.apache.flink.streaming.util.serialization.KeyedDeserializationSchema;

/**
 * @Description:  序列化和反序列化
 */
public class KafkaKeyValueDeserializationSchema implements KeyedDeserializationSchema<KafkaEvent>,SerializationSchema<KafkaEvent> {
    private static final long serialVersionUID = 1509391548173812345L;

    /**
     *序列化
     * @param element
     * @return
     */
    @Override
    public byte[] serialize(KafkaEvent element) {
        // Only the toString text is written, so the output format is whatever KafkaEvent.toString
        // produces.
        return element.toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     *反序列化
     * @param messageKey
     * @param message
     * @param topic
     * @param partition
     * @param offset
     * @return
     * @throws IOException
     */
    @Override
    public KafkaEvent deserialize(
            byte[] messageKey,
            byte[] message,
            String topic,
            int partition,
            long offset) throws IOException
    {
        KafkaEvent data = new KafkaEvent();

        String key = null;
        // Kafka records may have no key, and the event's key then stays null.
        if (null != messageKey) {
            key = new String(messageKey, Charset.forName("UTF-8"));
        }

        data.setKey(key);
        data.setValue(new String(message, Charset.forName("UTF-8")));
        data.setTopic(topic);
        data.setPartition(partition);
        data.setOffset(offset);
        // This is wall-clock time at deserialization, not the Kafka record timestamp.
        data.setCreatetime(System.currentTimeMillis());

        return data;
    }

    /**
     * 是否是结尾(实时数据，永远是false)
     * @param nextElement
     * @return
     */
    @Override
    public boolean isEndOfStream(KafkaEvent nextElement) {
        // Returning false keeps the consumer reading indefinitely.
        return false;
    }

    /**
     * 获取返回值类型
     * @return
     */
    @Override
    public TypeInformation<KafkaEvent> getProducedType() {
        // Flink type information is derived from the KafkaEvent class itself.
        return TypeExtractor.getForClass(KafkaEvent.class);
    }


}
