package com.h3c.common

import java.util

import com.h3c.TestServices._
import org.junit.Assert._
import org.junit.Test

/**
  * The DBUtils loaders against PostgreSQL, each with the look-ups that use what it loads.
  */
class DBUtilsTest {
  /**
   * Connection settings come from the sample config; every loader takes them as plain arguments.
   */
  private val url = get("db.url")
  private val user = get("db.user")
  private val pw = get("db.password")

  @Test def intranetIpsAreFoundByRange(): Unit = {
    update("insert into asset.intranet_ip values ('dbu-1', 169082880, 169083135, 'prov', 'city', 'unit', 2, 'lab', 'zone', 1, '')")
    try {
      val loaded = DBUtils.loadData(url, user, pw, PropertiesUtils.defaultConf(PropertiesUtils.DB_SELECT_INTRANET_IP))
      assertEquals("dbu-1", DBUtils.find("10.20.0.7", loaded).id)
      assertNull(DBUtils.find("10.21.0.1", loaded))
      // findExtraInfo puts the looked-up IP first and maps the row's columns into ExtraObj, with
      // nulls in the slots left unfilled.
      assertEquals(ExtraObj("10.20.0.255", null, "lab", "zone", "prov", null, "city", null, 2, 1, "unit"),
        DBUtils.findExtraInfo("10.20.0.255", loaded))
      assertEquals(1, DBUtils.loadDataForUserGroup(url, user, pw, "select * from asset.intranet_ip").size())
    } finally {
      update("delete from asset.intranet_ip where id = 'dbu-1'")
    }
  }

  @Test def manualCheckConnectsWithTheConfigFile(): Unit = {
    update("insert into test.intranet_ip values ('dbu-main', 3405803776, 3405804031, 'prov', 'city', 'unit', 1, 'doc', 'dmz', 1, '')")
    try {
      val out = new java.io.ByteArrayOutputStream()
      Console.withOut(out)(DBUtils.main(Array(configFile)))
      assertTrue(out.toString.contains("203.0.113.3,null,doc,dmz,prov,null,city,null,1,1,unit"))
    } finally {
      update("delete from test.intranet_ip where id = 'dbu-main'")
    }
  }

  @Test def limitedUsersAreFoundByRangeAndVpn(): Unit = {
    // Rows r1, r2 and r3 cover 10.20.1.x, 10.20.2.x and 10.20.3.x; r1 has no channel and r3 has
    // the channel a-b.
    update("insert into asset.limited_user values ('0', 'r1', 169083136, 169083391, ''), ('0', 'r2', 169083392, 169083647, 'vpn-x'), " +
      "('0', 'r3', 169083648, 169083903, 'a-b')")
    try {
      val users = DBUtils.loadDataForUser(url, user, pw, "select flag, raw_data, ip_start, ip_end, virtual_channel from asset.limited_user")
      assertTrue(DBUtils.findUser("10.20.2.9", users))
      assertFalse(DBUtils.findUser("10.20.9.1", users))
      assertTrue(DBUtils.findUserVpn("10.20.1.5", "", users))
      assertFalse(DBUtils.findUserVpn("10.20.1.5", "vpn-x", users))
      assertTrue(DBUtils.findUserVpn("10.20.2.5", "vpn-x", users))
      assertTrue(DBUtils.findUserVpn("10.20.3.5", "a-b", users))
      // a-b matches as a whole, but its part a does not.
      assertFalse(DBUtils.findUserVpn("10.20.3.5", "a", users))
    } finally {
      update("delete from asset.limited_user where raw_data in ('r1', 'r2', 'r3')")
    }
  }

  @Test def userManagerIsKeyedByIpAndChannel(): Unit = {
    update("insert into asset.user_manager values (169082881, 1.5, 2.5, 'p', 'c', 'u', 'op', 't', 'n1', 'na', 'raw', now(), 1, 'g', ''), " +
      "(169082882, 1.5, 2.5, 'p', 'c', 'u', 'op', 't', 'n2', 'na', 'raw', now(), 0, 'g', 'vc1')")
    try {
      val managed = DBUtils.loadDataForUserManager(url, user, pw, "select ip, longitude, latitude, province, city, unit, operator, type, name, " +
        "network_area, raw_data, create_at, is_important, group_name, virtual_channel from asset.user_manager")
      // A row with an empty channel is keyed by its IP number alone, the other by number, dash and
      // channel.
      assertEquals("n1", managed("169082881").name)
      assertEquals("n2", managed("169082882-vc1").name)
      // The default query lacks the channel column, so the load fails as a DB error.
      try {
        DBUtils.loadDataForUserManager(url, user, pw, PropertiesUtils.defaultConf(PropertiesUtils.DB_SELECT_USER_MANAGER))
        fail("fifteen columns are read")
      } catch {
        case _: ITOAFlinkStreamingDBException =>
      }
    } finally {
      update("delete from asset.user_manager where name in ('n1', 'n2')")
    }
  }

  @Test def topoLinksAssetsAndInterfacesLoadWithTheDefaultQueries(): Unit = {
    update("insert into flow_analysis.topo_link values ('dbu-l', 'dbu-a1', 1, 'dbu-a2', 2, 'n1', 'n2'), ('dbu-m', 'dbu-a3', -1, 'dbu-a4', 2, 'n3', 'n4')")
    update("insert into asset.exist_asset_info values ('dbu-asset', '192.168.9.9', 'sw')")
    update("insert into stream.interface values ('10.98.0.1', 3, 30)")
    try {
      val conf = PropertiesUtils.defaultConf
      val links = DBUtils.loadTopoLink(url, user, pw, conf(PropertiesUtils.DB_TOPOLINK_SQL))
      // Each link is found under both its ends, keyed by asset and port joined with an underscore.
      assertEquals(Set("dbu-l"), Set(links("dbu-a1_1").linkId, links("dbu-a2_2").linkId))
      // The link with port -1 at one end is left out entirely, so its other end is absent too.
      assertFalse(links.contains("dbu-a4_2"))
      assertTrue(DBUtils.loadAssetInfo(url, user, pw, conf(PropertiesUtils.DB_ASSETINFO_SQL)).contains(AssetInfo("dbu-asset", "192.168.9.9", "sw")))
      // Interfaces are keyed by IP, a dot and the third column, with the second column as the
      // value.
      assertEquals(Integer.valueOf(3), DBUtils.loadInterface(url, user, pw, conf(PropertiesUtils.DB_INTERFACE_SQL))("10.98.0.1.30"))
    } finally {
      update("delete from flow_analysis.topo_link where link_id in ('dbu-l', 'dbu-m')")
      update("delete from asset.exist_asset_info where id = 'dbu-asset'")
      update("delete from stream.interface where snmp_ip = '10.98.0.1'")
    }
  }

  @Test def vpnsAndVirtualChannelsAreResolvedForBothDirections(): Unit = {
    val hostIps = DBUtils.loadHostIp(url, user, pw, "select * from (values ('10.5.5.5', 'link1', '172.16.0.1')) t")
    val labels = DBUtils.loadLabelVpn(url, user, pw, "select * from (values (1, '172.16.0.1', 'lbl', 'vpnL')) t")
    // vpnA covers a CIDR block and a dash range in one comma list; vpnB is given as ip:port.
    val ranges = DBUtils.loadIpRangeVpn(url, user, pw,
      "select * from (values (1, '10.40.0.0/24,10.41.0.1-10.41.0.9', 'vpnA'), (2, '10.42.0.1:80', 'vpnB')) t")
    val channels = DBUtils.loadVpnVirtualChannel(url, user, pw, "select * from (values (1, 'vpnA', '10.40.0.0/24', '10.41.0.0/24', 'chan1')) t")
    // A flag of 2 resolves VPNs by IP range, 1 by the host's label.
    val byRange = DBUtils.loadRecogVpnFlag(url, user, pw, "select * from (values ('ndp.net.vpn.type', 2)) t")
    val byLabel = DBUtils.loadRecogVpnFlag(url, user, pw, "select * from (values ('ndp.net.vpn.type', 1)) t")
    def resolve(dst: String, src: String, flags: scala.collection.mutable.HashMap[String, Integer], label: String = "x") =
      DBUtils.findExtraSrcVpnAndDstVpnRelationInfo("10.5.5.5", dst, src, label, label, "link1", hostIps, labels, ranges, flags, channels)

    // With the source in the channel's first range and the destination in its second the direction
    // is 1; swapped, as below, it is 2.
    assertEquals(ExtraVpnObj("172.16.0.1", "x", "x", "vpnA", "vpnA", "chan1", 1), resolve("10.41.0.5", "10.40.0.7", byRange))
    assertEquals(ExtraVpnObj("172.16.0.1", "x", "x", "vpnA", "vpnA", "chan1", 2), resolve("10.40.0.7", "10.41.0.5", byRange))
    // The destination's VPN comes fourth and the source's fifth; differing VPNs find no channel,
    // giving an empty channel and 0.
    assertEquals(ExtraVpnObj("172.16.0.1", "x", "x", "vpnB", "vpnA", "", 0), resolve("10.42.0.1", "10.40.0.7", byRange))
    // Under label recognition both ends take the host's VPN and the given labels, with no channel.
    assertEquals(ExtraVpnObj("172.16.0.1", "lbl", "lbl", "vpnL", "vpnL", "", 0), resolve("10.41.0.5", "10.40.0.7", byLabel, "lbl"))
    assertNull(resolve(null, "10.40.0.7", byRange))
  }

  @Test def appsAreFoundByIpAndThenPort(): Unit = {
    def app(id: String, start: Long, end: Long, port: Long) =
      AppApplyMessage(id, id, id, null, null, null, null, null, null, "", 0, null, null, null, start, end, 1, port, port, "")
    val apps = new util.ArrayList[AppApplyMessage](util.Arrays.asList(
      app("e4", 100, 200, 1), app("e2", 300, 400, 20), app("e0", 500, 600, 1), app("e3", 300, 400, 30), app("e1", 300, 400, 10)))
    // binaryChopSearch bisects on the order that sort gives, so the list must be sorted before any
    // search.
    util.Collections.sort(apps)
    // The bisection lands on e2 and, its port not matching, scans the entries of the same range.
    assertEquals("e1", DBUtils.binaryChopSearch(350, 10, apps).id)
    assertEquals("e3", DBUtils.binaryChopSearch(350, 30, apps).id)
    // No entry of the matching range has port 40.
    assertNull(DBUtils.binaryChopSearch(350, 40, apps))
    assertEquals("e4", DBUtils.binaryChopSearch(150, 1, apps).id)
  }

  @Test def unknownAppsAreFoundByIpAndPort(): Unit = {
    val apps = DBUtils.loadUnknowApp(url, user, pw,
      "select * from (values ('u1', 'App1', 'a1', '10.30.0.1:80,10.30.0.2:443,10.30.0.3', 'tcp', 'p', 'c', 'd', 'u', 'http://x', 1, 'g', 'l')) t")
    assertEquals(2, apps.size())
    assertEquals(ExtraUnknowAppObj("u1", "App1", "a1", "10.30.0.1:80,10.30.0.2:443,10.30.0.3", "tcp", "p", "c", "d", "u", "http://x", 1, "g", "l"),
      DBUtils.findExtraUnknowAppInfo("10.30.0.2", 443, apps))
    assertNull(DBUtils.findExtraUnknowAppInfo("10.30.0.2", 80, apps))
    // 10.30.0.3:187 is another pair than 10.30.0.2:443, and a list of one entry is searched too.
    assertNull(DBUtils.findExtraUnknowAppInfo("10.30.0.3", 187, apps))
    val one = DBUtils.loadUnknowApp(url, user, pw,
      "select * from (values ('u2', 'App2', 'a2', '10.30.0.9:8080', 'tcp', 'p', 'c', 'd', 'u', 'http://y', 0, 'g', 'l')) t")
    assertEquals("App2", DBUtils.findExtraUnknowAppInfo("10.30.0.9", 8080, one).appName)

    val ranges = DBUtils.loadUnknowAppIpRange(url, user, pw, "select * from (values (169082880, 169083135, null), (169083136, 169083391, 'vpn-y')) t")
    assertTrue(DBUtils.findUnknowAppIpRange("10.20.0.5", 80, ranges))
    assertFalse(DBUtils.findUnknowAppIpRange("10.99.0.1", 80, ranges))
    assertTrue(DBUtils.findUnknowAppIpRangeForVpn("10.20.0.5", 80, "", ranges))
    assertFalse(DBUtils.findUnknowAppIpRangeForVpn("10.20.0.5", 80, "vpn-y", ranges))
    assertTrue(DBUtils.findUnknowAppIpRangeForVpn("10.20.1.5", 80, "vpn-y", ranges))

    val relation = DBUtils.loadUnknowAppRelation(url, user, pw, "select * from (values (10, 3)) t")
    // The relation row (10, 3) comes back as a three-element array with 0 last.
    assertArrayEquals(Array(10, 3, 0), DBUtils.findUnknowAppRelationInfo(relation))
  }
}
