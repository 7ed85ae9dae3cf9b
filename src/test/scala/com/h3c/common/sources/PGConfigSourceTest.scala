/*
 * Starts PGConfigSource for one table type at a time against the test schema and inspects the
 * first BroadcastConfig it emits. firstEmission supplies a SourceContext that queues emissions,
 * runs the source on its own thread, waits at most a minute for one, then stops and closes the
 * source. Each test inserts marked rows first and removes them in finally.
 */
package com.h3c.common.sources

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}

import com.h3c.TestServices._
import com.h3c.common.bean.{BroadcastConfig, ITOAUserInfo}
import com.h3c.common.{AssetInfo, BandWidthSet, DBUtils, TopoLink}
import org.apache.flink.configuration.Configuration
import org.apache.flink.streaming.api.functions.source.SourceFunction
import org.apache.flink.streaming.api.watermark.Watermark
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

/**
  * Each table type of PGConfigSource, run against the shipped schema until it emits.
  */
class PGConfigSourceTest {

  private def firstEmission(source: PGConfigSource): BroadcastConfig = {
    val emitted = new LinkedBlockingQueue[BroadcastConfig]()
    // Timestamps and watermarks are ignored, and the context object itself serves as the
    // checkpoint lock.
    val context = new SourceFunction.SourceContext[BroadcastConfig] {
      override def collect(element: BroadcastConfig): Unit = emitted.add(element)
      override def collectWithTimestamp(element: BroadcastConfig, timestamp: Long): Unit = emitted.add(element)
      override def emitWatermark(mark: Watermark): Unit = ()
      override def markAsTemporarilyIdle(): Unit = ()
      override def getCheckpointLock: AnyRef = this
      override def close(): Unit = ()
    }
    source.open(new Configuration())
    val runner = new Thread(new Runnable {
      // Swallowed because the runner is interrupted on shutdown below.
      override def run(): Unit = try source.run(context) catch { case _: InterruptedException => }
    })
    runner.start()
    try {
      // poll returns null after sixty seconds, which the assertion turns into a failure.
      val config = emitted.poll(60, TimeUnit.SECONDS)
      assertNotNull("no emission", config)
      config
    } finally {
      // cancel first, then interrupt and join, so run has returned on the runner thread before
      // close is called.
      source.cancel()
      runner.interrupt()
      runner.join()
      source.close()
    }
  }

  /**
   * Builds a source for one table type with the shared connection settings and the remaining
   * arguments fixed.
   */
  private def source(tableType: String) = new PGConfigSource(get("db.url"), get("db.user"), get("db.password"), 60, tableType, "")

  @Test def snmpEmitsTopoLinksUnderBothEndsAndTheBandwidths(): Unit = {
    update("insert into flow_analysis.topo_link values ('pgcs-l1', 'pgcs-a1', 3, 'pgcs-a2', 4, 'n1', 'n2'), ('pgcs-l2', 'pgcs-a3', -1, 'pgcs-a4', 5, 'n3', 'n4')")
    update("insert into flow_analysis.bandwidth_set values ('pgcs-l1', 'pgcs-a1', 'pgcs-a2', 'n1', 'n2', 3, 4, 1000, '10000')")
    try {
      val config = firstEmission(source("snmp"))
      assertEquals("SNMP-CONFIGKEY", config.getConfigKey)
      val link = TopoLink("pgcs-l1", "pgcs-a1", 3, "pgcs-a2", 4, "n1", "n2")
      // A link appears under both its ends' asset_port keys, and the link with port -1 is left
      // out.
      assertEquals(link, config.getConfigTopoLinkMap.get("pgcs-a1_3"))
      assertEquals(link, config.getConfigTopoLinkMap.get("pgcs-a2_4"))
      assertFalse(config.getConfigTopoLinkMap.containsKey("pgcs-a4_5"))
      assertTrue(config.getHighSpeedConf.contains(BandWidthSet("pgcs-l1", "pgcs-a1", "pgcs-a2", "n1", "n2", 3, 4, 1000, "10000")))
    } finally {
      update("delete from flow_analysis.topo_link where link_id like 'pgcs-%'")
      update("delete from flow_analysis.bandwidth_set where linkid like 'pgcs-%'")
    }
  }

  @Test def netStreamNdpEmitsLabelledAppsByIpAndPortAndTheIntranetGroups(): Unit = {
    // The app's address list mixes an IP with an empty port, a /30 block with port 25 and a dash
    // range without a port.
    update("insert into public.sec_app values ('pgcs-app', 'Mail', 'mail', '10.77.9.9:,10.77.0.0/30:25,10.77.1.1-10.77.1.5', 'tcp', 'p', 'c', 'd', 'u', null, 1, null)")
    update("insert into public.sec_app_label values ('4', 'important') on conflict do nothing")
    update("insert into public.sec_app_label_asso values ('pgcs-app', '4')")
    update("insert into public.sec_app_category values ('pgcs-g', 'office') on conflict do nothing")
    update("insert into public.sec_app_category_asso values ('pgcs-app', 'pgcs-g')")
    update("insert into asset.intranet_ip values ('pgcs-i2', 3000, 4000, 'p', 'c', 'u', 1, 'narrow', 'a', 0, ''), " +
      "('pgcs-i1', 3000, 5000, 'p', 'c', 'u', 1, 'wide', 'a', 1, 'vc')")
    try {
      val config = firstEmission(source("netStream_ndp"))
      assertEquals("NETSTREAM-CONFIGKEY", config.getConfigKey)
      val apps = config.getRichSecAppConf.getAppApplyMessageList
      val mail = apps.asScala.filter(_.id == "pgcs-app")
      // The entry with no port after its colon is skipped, not the rest of the list.
      assertEquals(Seq((172818689L, 172818693L, 0L, 65536L), (172818432L, 172818435L, 25L, 25L)),
        mail.map(a => (a.ipStart, a.ipEnd, a.portStart, a.portEnd)))
      // url and vpn come out as empty strings, and group and label names come from the category
      // and label association rows.
      assertTrue(mail.forall(a => a.url == "" && a.vpn == "" && a.groupName == "office" && a.labelId == "important"))
      assertEquals(true, config.getRichSecAppConf.getDB)
      val app = DBUtils.findExtraInfoByIpAndPort("10.77.0.2", 25, apps)
      assertEquals(("Mail", "office", "important"), (app.extraAppName, app.extraGroupName, app.extraLabel))
      assertNull(DBUtils.findExtraInfoByIpAndPort("10.77.0.2", 26, apps))
      val groups = config.getRichConfUserGroup.getIntranetIPList.asScala.filter(_.id.startsWith("pgcs-"))
      // pgcs-i1 comes first although inserted second, and its virtual channel is carried through.
      assertEquals(Seq("pgcs-i1", "pgcs-i2"), groups.map(_.id))
      assertEquals("vc", groups.head.virtualChannel)
    } finally {
      update("delete from public.sec_app where app_id = 'pgcs-app'")
      update("delete from public.sec_app_label_asso where app_id = 'pgcs-app'")
      update("delete from public.sec_app_category_asso where app_id = 'pgcs-app'")
      update("delete from asset.intranet_ip where id like 'pgcs-%'")
    }
  }

  @Test def netStreamDfEmitsTheInterfaceMap(): Unit = {
    update("insert into stream.interface values ('10.99.0.1', 12, 34)")
    try {
      val config = firstEmission(source("netStream_df"))
      assertEquals("NETSTREAM-CONFIGKEY", config.getConfigKey)
      // The interface key is the IP, a dot and the third column; the value is the second column.
      assertEquals(Integer.valueOf(12), config.getInterfaceConf.get("10.99.0.1.34"))
    } finally {
      update("delete from stream.interface where snmp_ip = '10.99.0.1'")
    }
  }

  @Test def snmpDfAndTunnelEmitTheAssets(): Unit = {
    update("insert into asset.exist_asset_info values ('pgcs-asset', '192.168.1.1', 'router')")
    try {
      // snmp_df and tunnel both emit the asset list, each under its own config key.
      for ((tableType, key) <- Seq("snmp_df" -> "SNMP-CONFIGKEY", "tunnel" -> "TUNNEL-CONFIGKEY")) {
        val config = firstEmission(source(tableType))
        assertEquals(key, config.getConfigKey)
        assertTrue(config.getAsserInfoList.contains(AssetInfo("pgcs-asset", "192.168.1.1", "router")))
      }
    } finally {
      update("delete from asset.exist_asset_info where id = 'pgcs-asset'")
    }
  }

  @Test def defaultEmitsUserInfoByIpAndPort(): Unit = {
    update("insert into public.itoa_userinfo values ('10.88.0.1', 8080, 'u1', 'alice', 'north')")
    try {
      // The three-argument constructor selects the user-info table.
      val config = firstEmission(new PGConfigSource(get("db.url"), get("db.user"), get("db.password")))
      assertEquals("USERINFO-CONFIGKEY", config.getConfigKey)
      // User info is keyed by IP and port joined with a colon.
      assertEquals(ITOAUserInfo("10.88.0.1", 8080, "u1", "alice", "north"), config.getConfigMap.get("10.88.0.1:8080"))
    } finally {
      update("delete from public.itoa_userinfo where src_ip = '10.88.0.1'")
    }
  }
}
