/*
 * Runs FlinkNetConf end to end and checks what it writes for each kind of NetConf message. The
 * companion object holds the shared state: the job process, the offset of its fake clock and the
 * collect timestamp used in every input message. startJob seeds asset rows and a Redis digest,
 * starts the job under faketime, waits until it answers, then sends bad input followed by the real
 * input. Each test then waits on a Kafka topic, a PostgreSQL table or a Redis key through the
 * imported TestServices helpers. stopJob kills the process and deletes the seeded asset rows.
 */
package com.h3c.itoa

import java.io.{File, FileNotFoundException}
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.sql.{SQLException, Timestamp}
import java.text.SimpleDateFormat

import com.h3c.TestServices._
import com.h3c.common.{Crc64Util, RedisUtil}
import com.h3c.common.sources.{TunnelInfo10SinkToPG, TunnelInfo1HSinkToPG, TunnelInfoSinkToPG}
import org.apache.flink.api.java.utils.ParameterTool
import org.apache.flink.configuration.Configuration
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

/**
  * FlinkNetConf end to end: it is started once from its main, in its own JVM under
  * faketime with its clock a few minutes before a full hour, against the Kafka, PostgreSQL and
  * Redis of scripts/services.sh. Input goes on the input topic once the job runs; each test reads
  * its rows back from a topic, a table or Redis.
  */
class FlinkNetConfTest {
  import FlinkNetConfTest._

  /**
   * Reads the topic named by config key `topic` for up to 90000 ms, until at least `count` lines
   * carry `assetId` in column `assetColumn`, and returns those lines split on '|'. The -1 limit
   * keeps trailing empty fields, so "a||" gives three columns; without it the width checks of 28
   * would fail.
   */
  private def rows(topic: String, assetColumn: Int, assetId: String, count: Int): Seq[Array[String]] =
    readTopic(get(topic), 90000)(_.count(_.split("\\|", -1)(assetColumn) == assetId) >= count)
      .map(_.split("\\|", -1)).filter(_(assetColumn) == assetId)

  /**
   * This main call runs inside the test JVM and must throw before it starts anything. The log
   * check reads the separately started job's output, which prints the bootstrap.servers value
   * taken from configFile.
   */
  @Test def configFileIsRequiredAndOverridesTheDefaults(): Unit = {
    try {
      FlinkNetConf.main(Array("target/no-such-netconf.properties"))
      fail("a missing config file must stop the start")
    } catch {
      case _: FileNotFoundException =>
    }
    assertTrue(jobLog.contains("bootstrap.servers  :  " + get("bootstrap.servers")))
  }

  @Test def routeRowsCarryTheAddressRange(): Unit = {
    // One IPv4 entry and two IPv6 entries give three rows; column 3 is "0" for IPv4 and "1" for
    // IPv6.
    val route = rows("kafka.topic.route", 2, asset("route"), 3)
    assertEquals(3, route.size)
    assertTrue(route.forall(_.length == 28))
    val v4 = route.find(_(3) == "0").get
    assertEquals(Seq(timestampText, asset("route"), "0", "vrf1", "", "167838208", "167838463", "10.1.2.0", "10.1.2.255",
      "10.1.2.3", "24", "10.1.2.254", "5", "", "2", "1"), v4.take(17).toSeq.patch(1, Nil, 1))
    assertEquals("insert", v4(27))
    // Sorting on the address text in column 10 puts 2001:db8:0:1::5 before 2001:db8:0:2::7.
    val v6 = route.filter(_(3) == "1").sortBy(_(10))
    assertEquals(Seq("2001:db8:0:1::5", "2001:db8:0:2::7"), v6.map(_(10)))
    // Columns 6 to 9 hold the /64 range start and end as 128-bit decimal numbers, then as text.
    // The host bits of 2001:db8:0:1::5 are cleared for the start and set for the end.
    assertEquals(Seq(new BigInteger("20010db8000000010000000000000000", 16).toString, new BigInteger("20010db800000001ffffffffffffffff", 16).toString,
      "2001:db8:0:1::", "2001:db8:0:1:ffff:ffff:ffff:ffff"), v6.head.slice(6, 10).toSeq)
    assertEquals("2001:db8:0:2:ffff:ffff:ffff:ffff", v6(1)(9))
    // The second entry has no Protocol, ASNumber or BackupPathAttribute: its columns are empty.
    val attributes = Seq(15, 16, 23, 24, 25, 26)
    // Columns 15 and 16 take ProtocolID and SubProtocolID, and columns 23 to 26 take OriginAS,
    // LastAS, BackupIfIndex and BackupNexthop of the first IPv6 entry.
    assertEquals(Seq(Seq("3", "0", "100", "200", "6", "2001:db8::1"), Seq.fill(6)("")), v6.map(row => attributes.map(row(_))))
  }

  @Test def arpRowsFromOneEntryAndFromMany(): Unit = {
    // Sorting on the IPv4 address in column 3 fixes the order. The single ArpEntry object fills
    // every column, while the array entries leave VLANID, PortIndex, VrfIndex and ArpType empty.
    val arp = rows("kafka.topic.arp", 1, asset("arp"), 3).map(_.toSeq).sortBy(_(3))
    assertEquals(Seq(
      Seq(timestampText, asset("arp"), "4", "10.0.0.1", "00:00:00:00:00:01", "10", "4", "0", "1", "insert"),
      Seq(timestampText, asset("arp"), "5", "10.0.0.2", "00:00:00:00:00:02", "", "", "", "", "insert"),
      Seq(timestampText, asset("arp"), "6", "10.0.0.3", "00:00:00:00:00:03", "", "", "", "", "insert")), arp)
  }

  @Test def macRowsFromOneEntryAndFromMany(): Unit = {
    // Both a single Unicast object and an array are read; rows are sorted by MAC address in column
    // 3.
    val mac = rows("kafka.topic.mac", 1, asset("mac"), 3).map(_.toSeq).sortBy(_(3))
    assertEquals(Seq(
      Seq(timestampText, asset("mac"), "1", "00:00:00:00:00:0a", "7", "gi1", "Learned", "300", "insert"),
      Seq(timestampText, asset("mac"), "2", "00:00:00:00:00:0b", "8", "", "", "", "insert"),
      Seq(timestampText, asset("mac"), "2", "00:00:00:00:00:0c", "9", "", "", "", "insert")), mac)
  }

  @Test def vsiRowsFromOneEntryAndFromMany(): Unit = {
    // Rows are sorted by VSI name in column 2. Only vsiA has VsiIndex, VxlanID and Status, so its
    // row is checked in detail.
    val vsi = rows("kafka.topic.vsi", 1, asset("vsi"), 3).sortBy(_(2))
    assertEquals(Seq("vsiA", "vsiB", "vsiC"), vsi.map(_(2)))
    assertTrue(vsi.forall(_.length == 28))
    assertEquals(Seq(timestampText, asset("vsi"), "vsiA", "", "1", "5001"), vsi.head.take(6).toSeq)
    assertEquals("1", vsi.head(22))
  }

  @Test def lldpRowsFromOneEntryAndFromMany(): Unit = {
    // Sorting on IfIndex in column 2 puts the single-object neighbour first, then the two array
    // entries with only SystemName set.
    val lldp = rows("kafka.topic.lldp", 1, asset("lldp"), 3).map(_.toSeq).sortBy(_(2))
    assertEquals(Seq(
      Seq(timestampText, asset("lldp"), "1", "1", "sw-a", "aa-aa", "ge1/0/1"),
      Seq(timestampText, asset("lldp"), "2", "", "sw-b", "", ""),
      Seq(timestampText, asset("lldp"), "3", "", "sw-c", "", "")), lldp)
  }

  @Test def l2vpnMacTableIsEmittedOnlyWhenItChanges(): Unit = {
    // Waits until the l2-restart table appears. The filter quotes the l2 asset id because
    // asset("l2-restart") contains asset("l2") as a prefix.
    val out = readTopic(get("kafka.topic.ca"), 90000)(_.count(_.contains(asset("l2-restart"))) >= 1)
    val changed = out.filter(_.contains("\"" + asset("l2") + "\""))
    // Three l2 messages give two lines. The second message repeats the v1 table, so nothing is
    // emitted for it; the third adds v2.
    assertEquals(Seq(
      s"""{"assetId":"${asset("l2")}","type":"l2vpnMac","time":"$dateText","data":["v1|00:00:00:00:01:01|7|1|0"]}""",
      s"""{"assetId":"${asset("l2")}","type":"l2vpnMac","time":"$dateText","data":["v1|00:00:00:00:01:01|7|1|0","v2|00:00:00:00:01:02|8|2|1"]}"""),
      changed)
    // The stored digest is chained: the v1 entry is hashed with an empty previous digest, then the
    // v2 entry is hashed with that result in front.
    assertEquals(digest("v2", "00:00:00:00:01:02", 8, 2, 1, digest("v1", "00:00:00:00:01:01", 7, 1, 0, "")),
      redis(RedisUtil.getTypeKey("l2vpnMac", asset("l2"))))
    // The digest kept in Redis before the start stands in for empty keyed state: that table is
    // not emitted again, the next one is.
    assertEquals(Seq(s"""{"assetId":"${asset("l2-restart")}","type":"l2vpnMac","time":"$dateText","data":["v9|00:00:00:00:09:02|2|2|0"]}"""),
      out.filter(_.contains(asset("l2-restart"))))
  }

  @Test def tunnelRowsJoinTheDeviceIpAndBorrowReverseQuality(): Unit = {
    // Expects 7 rows for every asset id matching e2e-<run>-t%. tX has no asset.exist_asset_info
    // row, so it yields none, and device_ip comes from the rows startJob inserted.
    val tunnels = waitForRows("select asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity, device_ip " +
      "from public.tunnel_info where asset_id like ? order by asset_id, tunnel_id, delay", 7, fakeHourEnd - 60000)
    assertEquals(Seq(
      Seq(asset("tA"), "1", "gre", "10.200.0.1", "10.200.0.2", "11", "3", "10", "1", "1", "192.168.100.1"),
      Seq(asset("tB"), "7", "gre", "10.200.0.2", "10.200.0.1", "12", "3", "10", "1", "1", "192.168.100.2"),
      Seq(asset("tB"), "8", "gre", "10.200.1.1", "10.200.1.2", null, "-1", "-1", "-1", "0", "192.168.100.2"),
      Seq(asset("tC"), "5", "vxlan", "10.200.2.1", "10.200.2.2", null, "9", "5", "0", "-1", "192.168.100.3"),
      Seq(asset("tC"), "5", "vxlan", "10.200.2.1", "10.200.2.2", null, "2", "20", "4", "-1", "192.168.100.3"),
      Seq(asset("tD"), "3", "gre", "10.200.4.1", "10.200.4.2", null, "6", "7", "2", "-1", "192.168.100.4"),
      Seq(asset("tD"), "3", "gre", "10.200.4.1", "10.200.4.2", null, "6", "7", "2", "-1", "192.168.100.4")), tunnels)
    // The topic name here is literal rather than a config key. The tB/7 line carries its own
    // quality and its device IP.
    val line = readTopic("tunnel_data_info_5m_7d", 30000)(_.exists(_.contains(asset("tB"))))
    assertTrue(line.contains(s"$dateText|7|gre|12|10.200.0.1|10.200.0.2|${asset("tB")}|10|1||-1||3|1|192.168.100.2|rir"))
  }

  @Test def tunnelSinksFailOnAFailedInsertAndStopTheirHeartbeatWhenClosed(): Unit = {
    // Live threads named pool-*; the difference before and after open() isolates the threads each
    // sink starts.
    def heartbeats = Thread.getAllStackTraces.keySet.asScala.filter(t => t.getName.startsWith("pool-") && t.isAlive).toSet
    var started = Set[Thread]()
    // The 65-character tunnel id is the only unusual field of this row, and its insert is expected
    // to end in SQLException.
    val tooLong = tunnelInfo(collectTs, asset("sink"), "t" * 65, "gre", "s", "d", "o", 1, 2, 3, 1, "ip")
    for (sink <- Seq(new TunnelInfoSinkToPG(get("db.url.ndp"), get("db.user.ndp"), get("db.password.ndp")),
      new TunnelInfo10SinkToPG(get("db.url.ndp"), get("db.user.ndp"), get("db.password.ndp")),
      new TunnelInfo1HSinkToPG(get("db.url.ndp"), get("db.user.ndp"), get("db.password.ndp")))) {
      val before = heartbeats
      sink.open(new Configuration())
      started ++= heartbeats -- before
      try {
        sink.invoke(tooLong)
        fail("a failed insert must fail the sink")
      } catch {
        case _: SQLException =>
      } finally sink.close()
    }
    // Each join waits at most 5 s. A size of 3 means each of the three sinks started exactly one
    // such thread, and all of them must have ended after close().
    started.foreach(_.join(5000))
    assertEquals(3, started.size)
    assertTrue(started.forall(!_.isAlive))
  }

  @Test def tenMinuteRollupTakesWindowMaximaAndFloorsTheTime(): Unit = {
    // tC sent two probes in one window, 9/5/0 and 2/20/4, so the maxima are jitter 9, delay 20 and
    // loss 4. The time is floored to 10 minutes.
    assertEquals(Seq(Seq(floorText(600000), "5", "9", "20", "4", "192.168.100.3")),
      waitForRows("select collect_time, tunnel_id, jitter, delay, loss, device_ip from public.tunnel_info10Min where asset_id = ?",
        1, fakeHourEnd + 90000, asset("tC")))
  }

  @Test def hourRollupTakesWindowMaximaAndFloorsTheTime(): Unit = {
    // Same tC maxima as the 10-minute rollup, with collect_time floored to the whole hour.
    assertEquals(Seq(Seq(floorText(3600000), "5", "9", "20", "4", "192.168.100.3")),
      waitForRows("select collect_time, tunnel_id, jitter, delay, loss, device_ip from public.tunnel_info1Hour where asset_id = ?",
        1, fakeHourEnd + 90000, asset("tC")))
  }

  @Test def badInputIsLoggedAndDroppedWhileTheRestFlows(): Unit = {
    // The after-bad message is produced after the three bad ones. Its LLDP row, together with a
    // live job and no FAILED transition, shows the bad input was dropped without stopping the job.
    assertEquals(1, rows("kafka.topic.lldp", 1, asset("after-bad"), 1).size)
    assertTrue(jobLog.contains("NetConf协议数据转json格式错误"))
    assertTrue(jobLog.contains("缺少关键字段ArpTable"))
    assertFalse(jobLog.contains("switched from RUNNING to FAILED"))
    assertTrue(job.isAlive)
  }
}

object FlinkNetConfTest {
  /**
   * A base-36 millisecond stamp in every asset id keeps this run's rows apart from older ones in
   * the shared Kafka, PostgreSQL and Redis. stopJob deletes rows by this prefix.
   */
  private val run = java.lang.Long.toString(System.currentTimeMillis(), 36)
  private val hourMs = 3600000L
  private val logFile = new File("target/flinknetconf-e2e.log")
  private var job: Process = _
  /**
   * Fake time minus real time, set in startJob. fakeNow adds it to the real clock to follow the
   * job's clock.
   */
  private var fakeOffset = 0L
  // Fake wall-clock time at which the 10-minute and the hour windows fire.
  private var fakeHourEnd = 0L
  /**
   * Event time for every input message, 17 min 30.123 s into the hour that ends at fakeHourEnd.
   */
  private var collectTs = 0L

  /**
   * Also used with "%" or "t%" to build LIKE patterns.
   */
  def asset(name: String): String = s"e2e-$run-$name"

  private def fakeNow = System.currentTimeMillis() + fakeOffset
  private def timestampText = new Timestamp(collectTs).toString
  private def dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(collectTs)
  /**
   * Floors collectTs to a multiple of unit in epoch milliseconds. With collectTs = H + 1050123,
   * where H is a whole hour, the 600000 unit gives H + 600000, shown as :10:00.
   */
  private def floorText(unit: Long) = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(collectTs - collectTs % unit)
  /**
   * Reads the whole job log again on each call, so it sees everything written so far.
   */
  private def jobLog = new String(Files.readAllBytes(logFile.toPath), StandardCharsets.UTF_8)

  private def digest(vsi: String, mac: String, ifIndex: Int, srvId: Int, macType: Int, previous: String): String =
    // The Ints become decimal text in the concatenation, matching the text the expected digest is
    // built from.
    Crc64Util.crc64Hex(previous + vsi + mac + ifIndex + srvId + macType)

  private def redis(key: String): String = {
    // Initialises RedisUtil before each read, so the call does not depend on startJob having run
    // in this JVM.
    RedisUtil.init(ParameterTool.fromPropertiesFile(configFile))
    RedisUtil.get(key)
  }

  /**
   * Polls every 2 s until `count` rows exist or the fake clock passes fakeDeadline plus one
   * minute. It returns whatever it has found, so the caller's assertEquals shows any shortfall.
   */
  private def waitForRows(sql: String, count: Int, fakeDeadline: Long, assetId: String = asset("t%")): Seq[Seq[String]] = {
    var found = query(sql, assetId)
    while (found.size < count && fakeNow < fakeDeadline + 60000) {
      Thread.sleep(2000)
      found = query(sql, assetId)
    }
    found
  }

  /**
   * The default ts is read at call time, so it picks up the collectTs set in startJob.
   */
  private def msg(assetId: String, tpe: String, data: String, ts: Long = collectTs): String =
    s"""{"collectTimestamp":$ts,"assetId":"$assetId","type":"$tpe","data":$data}"""

  /**
   * `extra` is spliced in raw before IPv4Addr and so must end with a comma.
   */
  private def tunnel(id: String, mode: String, src: String, dst: String, extra: String = ""): String =
    s"""{"ID":"$id","Mode":"$mode",$extra"IPv4Addr":{"SrcAddr":"$src","SrcIfIndex":"3","DstAddr":"$dst"}}"""

  private def quality(no: String, probe: String): String = s"""{"TunnelNo":"$no","PrioProbeInfos":{"PrioProbeInfo":$probe}}"""

  private def probe(jitter: Int, delay: Int, loss: Int): String = s"""{"Jitter":"$jitter","Delay":"$delay","Loss":"$loss"}"""

  private def macs(entries: String*): String =
    // One entry is written as an object and several as an array, covering both shapes the job
    // reads.
    s"""{"LocalMACs":{"MAC":${if (entries.size == 1) entries.head else entries.mkString("[", ",", "]")}}}"""

  /**
   * stripMargin joins the multi-line literals, and the final replace removes the remaining
   * newlines so every message is one line of JSON.
   */
  private def input: Seq[String] = {
    val l2v1 = """{"VsiName":"v1","MacAddr":"00:00:00:00:01:01","IfIndex":7,"SrvID":1,"type":0}"""
    val l2v2 = """{"VsiName":"v2","MacAddr":"00:00:00:00:01:02","IfIndex":8,"SrvID":2,"type":1}"""
    Seq(
      msg(asset("route"), "Route_Ipv4Routes", """{"Ipv4Routes":{"RouteEntry":{"Ipv4":{"Ipv4Address":"10.1.2.3","Ipv4PrefixLength":"24"},
        |"VRF":"vrf1","Nexthop":"10.1.2.254","IfIndex":"5","Protocol":{"ProtocolID":"2","SubProtocolID":"1"}}}}""".stripMargin),
      msg(asset("route"), "Route_Ipv6Routes", """{"Ipv6Routes":{"RouteEntry":[
        |{"Ipv6Prefix":{"Ipv6Address":"2001:db8:0:1::5","Ipv6PrefixLength":"64"},"Protocol":{"ProtocolID":"3","SubProtocolID":"0"},
        |"ASNumber":{"OriginAS":"100","LastAS":"200"},"BackupPathAttribute":{"BackupIfIndex":"6","BackupNexthop":"2001:db8::1"}},
        |{"Ipv6Prefix":{"Ipv6Address":"2001:db8:0:2::7","Ipv6PrefixLength":"64"}}]}}""".stripMargin),
      msg(asset("arp"), "ARP_ArpTable", """{"ArpTable":{"ArpEntry":{"IfIndex":"4","Ipv4Address":"10.0.0.1","MacAddress":"00:00:00:00:00:01",
        |"VLANID":"10","PortIndex":"4","VrfIndex":"0","ArpType":"1"}}}""".stripMargin),
      msg(asset("arp"), "ARP_ArpTable", """{"ArpTable":{"ArpEntry":[{"IfIndex":"5","Ipv4Address":"10.0.0.2","MacAddress":"00:00:00:00:00:02"},
        |{"IfIndex":"6","Ipv4Address":"10.0.0.3","MacAddress":"00:00:00:00:00:03"}]}}""".stripMargin),
      msg(asset("mac"), "MAC_MacUnicastTable", """{"MacUnicastTable":{"Unicast":{"VLANID":"1","MacAddress":"00:00:00:00:00:0a","PortIndex":"7",
        |"NickName":"gi1","Status":"Learned","Aging":"300"}}}""".stripMargin),
      msg(asset("mac"), "MAC_MacUnicastTable", """{"MacUnicastTable":{"Unicast":[{"VLANID":"2","MacAddress":"00:00:00:00:00:0b","PortIndex":"8"},
        |{"VLANID":"2","MacAddress":"00:00:00:00:00:0c","PortIndex":"9"}]}}""".stripMargin),
      msg(asset("vsi"), "L2VPN_VSIs", """{"VSIs":{"VSI":{"VsiName":"vsiA","VsiIndex":"1","VxlanID":"5001","Status":"1"}}}"""),
      msg(asset("vsi"), "L2VPN_VSIs", """{"VSIs":{"VSI":[{"VsiName":"vsiB"},{"VsiName":"vsiC"}]}}"""),
      msg(asset("lldp"), "LLDP", """{"LLDPNeighbors":{"LLDPNeighbor":{"IfIndex":"1","NeighborIndex":"1","SystemName":"sw-a",
        |"ChassisId":"aa-aa","PortId":"ge1/0/1"}}}""".stripMargin),
      msg(asset("lldp"), "LLDP", """{"LLDPNeighbors":{"LLDPNeighbor":[{"IfIndex":"2","SystemName":"sw-b"},{"IfIndex":"3","SystemName":"sw-c"}]}}"""),
      msg(asset("l2"), "L2VPN_LocalMACs", macs(l2v1)),
      msg(asset("l2"), "L2VPN_LocalMACs", macs(l2v1)),
      msg(asset("l2"), "L2VPN_LocalMACs", macs(l2v1, l2v2)),
      msg(asset("l2-restart"), "L2VPN_LocalMACs", macs("""{"VsiName":"v9","MacAddr":"00:00:00:00:09:01","IfIndex":1,"SrvID":1,"type":0}""")),
      msg(asset("l2-restart"), "L2VPN_LocalMACs", macs("""{"VsiName":"v9","MacAddr":"00:00:00:00:09:02","IfIndex":2,"SrvID":2,"type":0}""")),
      // State only: tA borrows the quality of its reverse tunnel tB/7.
      msg(asset("tA"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("1", "gre", "10.200.0.1", "10.200.0.2", "\"OutIfIndex\":\"11\",\"Connectivity\":1,")}}}"""),
      // Arrays on both sides: quality goes by TunnelNo, the first probe counts, tB/8 has none.
      msg(asset("tB"), "tunnel", s"""{"Tunnels":{"Tunnel":[${tunnel("7", "gre", "10.200.0.2", "10.200.0.1", "\"OutIfIndex\":\"12\",\"Connectivity\":1,")},
        |${tunnel("8", "gre", "10.200.1.1", "10.200.1.2", "\"Connectivity\":0,")}]}}""".stripMargin),
      msg(asset("tB"), "tunnelQuality", s"""{"RirTunnelQuality":{"Tunnel":[${quality("7", s"[${probe(3, 10, 1)},${probe(99, 99, 99)}]")},
        |${quality("9", probe(50, 50, 50))}]}}""".stripMargin),
      // Single objects, twice in one window: the rollups take the maxima of both.
      msg(asset("tC"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("5", "vxlan", "10.200.2.1", "10.200.2.2")}}}"""),
      msg(asset("tC"), "tunnelQuality", s"""{"RirTunnelQuality":{"Tunnel":${quality("5", probe(9, 5, 0))}}}"""),
      msg(asset("tC"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("5", "vxlan", "10.200.2.1", "10.200.2.2")}}}""", collectTs + 2000),
      msg(asset("tC"), "tunnelQuality", s"""{"RirTunnelQuality":{"Tunnel":${quality("5", probe(2, 20, 4))}}}""", collectTs + 2000),
      // Two state messages and one quality message in a window: both take that quality.
      msg(asset("tD"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("3", "gre", "10.200.4.1", "10.200.4.2")}}}"""),
      msg(asset("tD"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("3", "gre", "10.200.4.1", "10.200.4.2")}}}""", collectTs + 1000),
      msg(asset("tD"), "tunnelQuality", s"""{"RirTunnelQuality":{"Tunnel":${quality("3", probe(6, 7, 2))}}}"""),
      // No such asset in asset.exist_asset_info: no row.
      msg(asset("tX"), "tunnel", s"""{"Tunnels":{"Tunnel":${tunnel("2", "gre", "10.200.3.1", "10.200.3.2")}}}"""),
      msg(asset("tX"), "tunnelQuality", s"""{"RirTunnelQuality":{"Tunnel":${quality("2", probe(1, 1, 1))}}}""")
    ).map(_.replace("\n", ""))
  }

  @BeforeClass def startJob(): Unit = {
    // These rows supply device_ip for the tunnel join; tX is left out on purpose.
    for ((name, ip) <- Seq("tA" -> "192.168.100.1", "tB" -> "192.168.100.2", "tC" -> "192.168.100.3", "tD" -> "192.168.100.4")) {
      update("insert into asset.exist_asset_info(id, ip, name) values (?, ?, ?)", asset(name), ip, name)
    }
    RedisUtil.init(ParameterTool.fromPropertiesFile(configFile))
    // Seeds the digest of the first l2-restart table, so the job treats that table as already
    // seen.
    RedisUtil.set(RedisUtil.getTypeKey("l2vpnMac", asset("l2-restart")), digest("v9", "00:00:00:00:09:01", 1, 1, 0, ""))

    // The job's clock starts six minutes before the next full hour.
    val realStart = System.currentTimeMillis()
    // For example, a real start at 10:23:45 gives fakeHourEnd 11:00:00, fakeStart 10:54:00, an
    // offset of +30:15 and collectTs 10:17:30.123.
    fakeHourEnd = (realStart / hourMs + 1) * hourMs
    val fakeStart = fakeHourEnd - 6 * 60000
    fakeOffset = fakeStart - realStart
    collectTs = fakeHourEnd - hourMs + 17 * 60000 + 30123
    // The child runs the same java binary and classpath as the tests, plus the flags in the
    // flink.jvm.flags system property split on spaces.
    val command = Seq("faketime", "-m", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fakeStart), new File(System.getProperty("java.home"), "bin/java").getPath) ++
      System.getProperty("flink.jvm.flags").split(" ") ++
      Seq("-cp", System.getProperty("java.class.path"), "com.h3c.itoa.FlinkNetConf", configFile)
    // stdout and stderr both go to logFile, which jobLog reads.
    val builder = new ProcessBuilder(command.asJava).redirectErrorStream(true).redirectOutput(logFile)
    // Only the wall clock is faked (FAKETIME_ is this libfaketime's name for it); without the last
    // setting every timed wait of the JVM returns at once and its threads spin.
    for (name <- Seq("DONT_FAKE_MONOTONIC", "FAKETIME_DONT_FAKE_MONOTONIC")) builder.environment().put(name, "1")
    // Keeps libfaketime from applying its monotonic-clock fix as well.
    builder.environment().put("FAKETIME_FORCE_MONOTONIC_FIX", "0")
    job = builder.start()

    // The consumer starts from the newest offsets: probe until the job answers.
    var ready = false
    val deadline = System.currentTimeMillis() + 180000
    // Each round uses a new probe asset. The loop stops once the job answers, after 180 s, or when
    // the process exits.
    var n = 0
    while (!ready && System.currentTimeMillis() < deadline && job.isAlive) {
      n += 1
      val probeAsset = asset("probe-" + n)
      produce(get("netconf.topics"), Seq(msg(probeAsset, "ARP_ArpTable", """{"ArpTable":{"ArpEntry":{"IfIndex":"1"}}}""")))
      ready = readTopic(get("kafka.topic.arp"), 5000)(_.exists(_.contains(probeAsset))).exists(_.contains(probeAsset))
    }
    assertTrue("FlinkNetConf did not start, see " + logFile, ready)

    // Keep each tunnel message and its quality in the same one-minute window.
    if (fakeNow % 60000 > 45000) Thread.sleep(61000 - fakeNow % 60000)
    // A line that is not JSON, a message without collectTimestamp or data, and an ARP message
    // without ArpTable.
    produce(get("netconf.topics"), Seq("not json", s"""{"assetId":"${asset("bad")}","type":"LLDP"}""",
      msg(asset("bad"), "ARP_ArpTable", "{}")))
    // after-bad is appended last, behind all the real input.
    produce(get("netconf.topics"), input :+
      msg(asset("after-bad"), "LLDP", """{"LLDPNeighbors":{"LLDPNeighbor":{"IfIndex":"1"}}}"""))
  }

  @AfterClass def stopJob(): Unit = {
    if (job != null) {
      // faketime waits for the job's JVM, its child: stop that first.
      job.descendants().forEach(p => p.destroyForcibly())
      job.destroyForcibly().waitFor()
    }
    // Removes the seeded asset rows by this run's prefix.
    update("delete from asset.exist_asset_info where id like ?", asset("%"))
  }
}
