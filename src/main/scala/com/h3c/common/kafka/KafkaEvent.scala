package com.h3c.common.kafka

import scala.beans.BeanProperty

/**
  * One Kafka record as KafkaKeyValueDeserializationSchema reads it; a POJO for Flink's type
  * extractor.
  */
class KafkaEvent extends Serializable {
  @BeanProperty var key: String = _
  @BeanProperty var value: String = _
  @BeanProperty var topic: String = _
  @BeanProperty var partition: Int = _
  @BeanProperty var offset: Long = _
  @BeanProperty var createtime: Long = _

  override def toString: String =
    s"KafkaEvent(key=$key, value=$value, topic=$topic, partition=$partition, offset=$offset, createtime=$createtime)"
}
