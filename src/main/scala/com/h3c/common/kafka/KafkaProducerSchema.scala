/*
 * Turns each outgoing string into its UTF-8 bytes for a Flink Kafka producer, adding nothing else.
 */
package com.h3c.common.kafka

import java.nio.charset.StandardCharsets

import org.apache.flink.api.common.serialization.SerializationSchema

/**
  * 生产者序列化：每行文本按 UTF-8 写入 Kafka。
  */
class KafkaProducerSchema extends SerializationSchema[String] {
  override def serialize(element: String): Array[Byte] = element.getBytes(StandardCharsets.UTF_8)
}
