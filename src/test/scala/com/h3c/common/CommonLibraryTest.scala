/*
 * Exercises the shared helpers with small literal inputs and compares the results field by field;
 * only the properties checks read the sample config and only the Redis check needs a running
 * service. The expected strings double as a record of the exact text formats and separators the
 * record classes produce.
 */
package com.h3c.common

import java.io.File
import java.nio.charset.StandardCharsets
import java.sql.Timestamp

import com.h3c.TestServices._
import com.h3c.bigdata.itoa.adp.log.PropertiesUtil
import com.h3c.common.bean.{ACGRawLog, AdmIfStatus}
import com.h3c.common.exception.ConfigFileException
import com.h3c.common.kafka.{CustormWatermarkExtractor, KafkaKeyValueDeserializationSchema, KafkaProducerSchema}
import com.h3c.itoa.tunnelInfo
import net.sf.json.JSONObject
import org.apache.flink.api.java.typeutils.PojoTypeInfo
import org.apache.flink.api.java.utils.ParameterTool
import org.apache.flink.streaming.api.windowing.time.Time
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable

/**
  * Properties, JSON, IP ranges, Redis, the Kafka schemas, the timestamp extractors and the text
  * and map forms of the record classes.
  */
class CommonLibraryTest {

  @Test def propertiesLoadFromTheClasspathAndFromPaths(): Unit = {
    assertEquals("INFO", PropertiesUtils.loadProperties("application.properties").getProperty("syslog.level"))
    // loadProperties reads from the classpath and loadConf from a file path; the latter must agree
    // with what TestServices loaded.
    assertEquals(get("db.url"), PropertiesUtils.loadConf(configFile).getProperty("db.url"))
    for (load <- Seq[String => Any](PropertiesUtils.loadProperties, PropertiesUtils.loadConf)) {
      try {
        load("no-such.properties")
        fail("a missing file is a config error")
      } catch {
        // Both loaders are expected to throw the same message with the file name embedded in it.
        case e: ConfigFileException => assertEquals("The config file :no-such.properties has error!", e.getMessage)
      }
    }
    assertEquals("INFO", PropertiesUtil.getValue("application.properties", "diag.level"))
    // A key set on a loaded file, or on a file not on the classpath (empty), is kept.
    PropertiesUtil.setProperties("application.properties", "test.key", "set")
    assertEquals("set", PropertiesUtil.getValue("application.properties", "test.key"))
    PropertiesUtil.setProperties("no-such.properties", "test.key", "set too")
    assertEquals("set too", PropertiesUtil.getValue("no-such.properties", "test.key"))
    assertEquals("itoa", PropertiesUtil.getValueWithAbsolutePath(new File(configFile).getAbsolutePath, "db.user"))
    // getValueWithAbsolutePath returns null for a file that cannot be read instead of throwing.
    assertNull(PropertiesUtil.getValueWithAbsolutePath("/no/such/file.properties", "db.user"))
  }

  @Test def jsonHelpers(): Unit = {
    // parse returns null instead of throwing, for bad text and for empty text alike.
    assertNull(JsonUtil.parse("not json"))
    assertNull(JsonUtil.parse(""))
    val json = JsonUtil.parse("""{"a":1,"b":"x"}""")
    assertEquals(7, JsonUtil.getDefaultValue("c", 7, json))
    // After the swap a holds "x" and b holds 1; deleting a and adding d leaves exactly the object
    // compared below.
    JsonUtil.exchangePropertiesValue("a", "b", json)
    JsonUtil.delPropertiesIfExist("a", json)
    JsonUtil.addProperties("d", true, json)
    assertEquals(JSONObject.fromObject("""{"b":1,"d":true}"""), json)
    // A leading null field is emptied while its separator stays.
    assertEquals("|abc|", FormatNullString.formatNullString("null|abc|", "|"))
  }

  @Test def ipRanges(): Unit = {
    val v4 = IPUtil.getAddressInfoIPv4("192.168.10.77", "20")
    assertEquals(Seq("3232235520", "3232239615", "192.168.0.0", "192.168.15.255"),
      Seq("addressStart", "addressEnd", "addressStartRaw", "addressEndRaw").map(v4.getString))
    val v6 = IPUtil.getAddressInfoIPv6("FF00::1", "8")
    // IPv6 ends come back in lower-case compressed form, and an /8 prefix sets every bit after the
    // first byte in the end address.
    assertEquals(Seq("ff00::", "ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff"), Seq("addressStartRaw", "addressEndRaw").map(v6.getString))
    // A three-part IPv4 address or an unparsable IPv6 address gives null.
    assertNull(IPUtil.getAddressInfoIPv4("192.168.10", "24"))
    assertNull(IPUtil.getAddressInfoIPv6("zz::", "8"))
  }

  @Test def redisKeepsValuesForFifteenDays(): Unit = {
    RedisUtil.init(ParameterTool.fromPropertiesFile(configFile))
    // nanoTime makes the key new on each run, so the first read must miss.
    val key = RedisUtil.getTypeKey("test", "asset-" + System.nanoTime())
    assertNull(RedisUtil.get(key))
    RedisUtil.set(key, "v1")
    assertEquals("v1", RedisUtil.get(key))
    val jedis = RedisUtil.getJedis
    // Fifteen days is 1296000 seconds; the bound leaves ten seconds for the time passed since set.
    // The pooled Jedis is closed in finally.
    try assertTrue(jedis.ttl(key) > 1295990) finally jedis.close()
  }

  @Test def kafkaSchemas(): Unit = {
    val schema = new KafkaKeyValueDeserializationSchema()
    val event = schema.deserialize("k".getBytes(StandardCharsets.UTF_8), "值".getBytes(StandardCharsets.UTF_8), "t", 2, 9L)
    assertEquals(("k", "值", "t", 2, 9L), (event.getKey, event.getValue, event.getTopic, event.getPartition, event.getOffset))
    assertTrue(event.getCreatetime > 0)
    // A null key stays null rather than becoming an empty string.
    assertNull(schema.deserialize(null, Array[Byte](), "t", 0, 0L).getKey)
    // serialize writes the event's toString as UTF-8, so the bytes are a text dump rather than a
    // form that deserialize reads back.
    assertEquals(event.toString, new String(schema.serialize(event), StandardCharsets.UTF_8))
    assertFalse(schema.isEndOfStream(event))
    assertTrue(schema.getProducedType.isInstanceOf[PojoTypeInfo[_]])
    assertArrayEquals("路由|a".getBytes(StandardCharsets.UTF_8), new KafkaProducerSchema().serialize("路由|a"))
  }

  @Test def timestampExtractors(): Unit = {
    val raw = new ACGRawLog()
    raw.logTime = new Timestamp(50000L)
    val acg = new CustormWatermarkExtractor(Time.seconds(5))
    assertEquals(50000L, acg.extractTimestamp(raw, -1L))
    // The watermark is the last extracted timestamp minus the five-second bound: 50000 - 5000 =
    // 45000.
    assertEquals(45000L, acg.getCurrentWatermark.getTimestamp)

    val tunnels = new IpTunnelIdTimestampExtractor(2000)
    assertEquals(1234L, tunnels.extractTimestamp(tunnelInfo(1234L, "a", "t", "m", "s", "d", "o", 1, 2, 3, 1, "ip"), -1L))
    val before = System.currentTimeMillis()
    val watermark = tunnels.getCurrentWatermark.getTimestamp
    // This extractor's watermark follows the wall clock less 2000 ms, not the 1234 event time, so
    // it is bracketed by the clock readings taken around it.
    assertTrue(watermark >= before - 2000 && watermark <= System.currentTimeMillis() - 2000)
  }

  @Test def recordTextAndMapForms(): Unit = {
    // Most record texts join fields with | and end with one; Agg7 has no trailing separator, and
    // the Obj classes join with commas.
    assertEquals("a|b|6|", Agg3("a", "b", "6").toString)
    assertEquals("a|b|6|h|", Agg4("a", "b", "6", "h").toString)
    assertEquals(mutable.Map("srcAddress" -> "a", "destAddress" -> "b", "protocolNum" -> "6", "host" -> "h", "appGroupProtocol" -> "g",
      "appProtocol" -> "p"), Agg6("a", "b", "6", "h", "g", "p").toMap())
    assertEquals("a|b|6|h|g|p|80", Agg7("a", "b", "h", 80, "6", "g", "p").toString)
    assertEquals(80, Agg7("a", "b", "h", 80, "6", "g", "p").toMap()("destPort"))
    // AggA and AggB put an empty field in the third slot.
    assertEquals("a|b||h|", AggA("a", "b", "h").toString)
    assertEquals("h|web||GD|", AggB("h", "web", "GD").toString)
    assertEquals("h|web||GD|1.1.1.1|", AggBWithUserIp("h", "web", "GD", "1.1.1.1").toString)
    assertEquals("GD,web,100,2,3", AppDetectObj("GD", "web", 100, 2, 3).toString)
    assertEquals("80,1,tcp", ProtocolExtraObj(80, 1, "tcp").toString)
    assertEquals(7L, NetPktInfos("web", 1, 2, 3, 4, 5, 7).toMap()("downRePkts"))
    val hour = 3600000L
    val count = MessageCount(1800000000000L - 1800000000000L % hour, 2, 5, "route")
    assertEquals(s"${count.startTime}|${count.endTime}|5|route|", count.toString)
    val minutes = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd-HH:mm")
    // The start is rounded down to the hour; endTime, parsed at minute precision, lies two hours
    // less one minute later.
    assertEquals(2 * hour - 60000, minutes.parseMillis(count.endTime) - minutes.parseMillis(count.startTime))
    assertEquals("1.1.1.1,80,app,s,g,p,c,u,url,1,lbl,area,id,1", ExtraAppObj("1.1.1.1", 80, "app", "s", "g", "p", "c", "u", "url", 1, "lbl", "area", "id", 1).toString)
    assertEquals("r,80,app,s,g,p,c,u,url,1,lbl,area,id,1,uv,av",
      ExtraAppForVpnObj("r", 80, "app", "s", "g", "p", "c", "u", "url", 1, "lbl", "area", "id", 1, "uv", "av").toString)
    assertEquals("a,d,s,dv,sv,vc,2", ExtraVpnObj("a", "d", "s", "dv", "sv", "vc", 2).toString)
    assertEquals("r,p,app,area,prov,dept,city,using,1,0,unit", ExtraObj("r", "p", "app", "area", "prov", "dept", "city", "using", 1, 0, "unit").toString)
    // The expected text has twelve fields for thirteen arguments; the url argument does not appear
    // in it.
    assertEquals("1,n,s,ip:80,tcp,p,c,d,u,1,g,l", ExtraUnknowAppObj("1", "n", "s", "ip:80", "tcp", "p", "c", "d", "u", "url", 1, "g", "l").toString)

    val raw = new ACGRawLog(new Timestamp(0), "ACGIPV4", "1.1.1.1", "2.2.2.2", 1, 2, "web", 3, 4, 5, 6, 7, 8, 9, 1, 6, 0)
    assertEquals(17, raw.productArity)
    // ACGRawLog is a Product of seventeen fields, with dstIp at index 3.
    assertEquals("2.2.2.2", raw.productElement(3))
    assertTrue(raw.toString.contains("srcIp=1.1.1.1, dstIp=2.2.2.2, srcPort=1, dstPort=2"))
    val status = new AdmIfStatus("L1", new Timestamp(0), 100, 200, 0.5f, 0.25f, 0, 0, 0, 0, 1000, 1, 1, 1, 2, 0, 0, 3, 4, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 6, 7, 8, 9, 10)
    assertTrue(status.toString.startsWith(s"L1,${new Timestamp(0)},100,200,0.5,0.25,"))
    // AdmIfStatus text is comma-joined and ends with a comma.
    assertTrue(status.toString.endsWith(",5,6,7,8,9,10,"))
  }
}
