package com.h3c

import java.sql.{Connection, DriverManager}
import java.util.{Collections, Properties}

import com.h3c.common.PropertiesUtils
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.serialization.{StringDeserializer, StringSerializer}

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

/**
  * Test access to the services that scripts/services.sh starts, configured by the sample config.
  */
object TestServices {
  val configFile = "conf/netconf.properties"

  lazy val conf: Properties = PropertiesUtils.loadConf(configFile)

  def get(key: String): String = conf.getProperty(key)

  def withDb[T](f: Connection => T): T = {
    val c = DriverManager.getConnection(get("db.url"), get("db.user"), get("db.password"))
    try f(c) finally c.close()
  }

  /** Runs one statement with the given values as parameters and returns the update count. */
  def update(sql: String, values: Any*): Int = withDb { c =>
    val st = c.prepareStatement(sql)
    values.zipWithIndex.foreach { case (v, i) => st.setObject(i + 1, v) }
    st.executeUpdate()
  }

  /** Every row of a query, each as its columns' text. */
  def query(sql: String, values: Any*): Seq[Seq[String]] = withDb { c =>
    val st = c.prepareStatement(sql)
    values.zipWithIndex.foreach { case (v, i) => st.setObject(i + 1, v) }
    val rs = st.executeQuery()
    val n = rs.getMetaData.getColumnCount
    val rows = ArrayBuffer[Seq[String]]()
    while (rs.next()) rows += (1 to n).map(rs.getString)
    rows
  }

  def produce(topic: String, values: Seq[String]): Unit = {
    val props = new Properties()
    props.put("bootstrap.servers", get("bootstrap.servers"))
    val producer = new KafkaProducer[String, String](props, new StringSerializer, new StringSerializer)
    try values.foreach(v => producer.send(new ProducerRecord[String, String](topic, v)).get())
    finally producer.close()
  }

  /**
    * Reads the whole topic until `done` holds for what was read or the time is up, and returns
    * what was read.
    */
  def readTopic(topic: String, timeoutMs: Long)(done: Seq[String] => Boolean): Seq[String] = {
    val props = new Properties()
    props.put("bootstrap.servers", get("bootstrap.servers"))
    val consumer = new KafkaConsumer[String, String](props, new StringDeserializer, new StringDeserializer)
    val values = ArrayBuffer[String]()
    try {
      val partition = new TopicPartition(topic, 0)
      consumer.assign(Collections.singletonList(partition))
      consumer.seekToBeginning(Collections.singletonList(partition))
      val deadline = System.currentTimeMillis() + timeoutMs
      while (!done(values) && System.currentTimeMillis() < deadline) {
        values ++= consumer.poll(500).asScala.map(_.value())
      }
      values
    } finally consumer.close()
  }
}
