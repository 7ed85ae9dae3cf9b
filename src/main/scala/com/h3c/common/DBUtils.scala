/*
 * Loads reference data from a PostgreSQL database over JDBC and answers per-address lookups
 * against it. The data covers intranet ranges, limited and managed users, topology links, assets,
 * interfaces, applications, unknown applications and VPN settings. Each DBUtils.loadX method
 * builds a DBUtils instance, calls init to open one connection and statement, runs one readX or
 * generateX query that turns rows into a map or list, and closes in finally. Lists that are
 * searched by bisection are sorted with Collections.sort through compareTo methods that put the
 * largest start value first, and the binaryChopSearch methods and findUnknowAppInfo depend on that
 * order. VPN enrichment chains findRecogVpnFlag, findCollectorNetworkAssetIp, findDstVpnInfo,
 * findSrcVpnInfo and findVirtualChannel.
 */
package com.h3c.common

import java.sql.{Connection, DriverManager, ResultSet}
import java.util.{ArrayList, Collections}

import scala.collection.mutable.{HashMap, ListBuffer}
import scala.util.control.Breaks._

/**
  * 包含IP地址范围等信息的扩展类
  * @param id  id
  * @param ipStart 起始IP
  * @param ipEnd 结束IP
  * @param ipProvince 所属省份
  * @param ipCity 所属城市
  * @param ipUint 所属单位
  * @param ipType IP类型
  * @param name 名字
  * @param networkArea 安全域
  * @param isImportant 是否是重要IP
  * @param virtualChannel 虚拟通道
  */
case class IntranetIP(id:String, ipStart:Long, ipEnd:Long,
                      ipProvince:String, ipCity:String,
                      ipUint:String, ipType:Int,
                      name:String, networkArea:String, isImportant:Int,virtualChannel:String) {
  override def toString: String = {
    s"id:$id,ipStart:$ipStart,ipEnd:$ipEnd, ipProvince:$ipProvince, ipCity:$ipCity, " +
      s"ipUint:$ipUint, ipType:$ipType,name:$name,networkArea:$networkArea,isImportant:$isImportant, virtualChannel:$virtualChannel"
  }
}

/**
 * Has the same fields and toString as IntranetIP, but as a separate case class its instances never
 * compare equal to an IntranetIP holding the same values.
 */
case class IntranetIPVpn(id:String, ipStart:Long, ipEnd:Long,
                      ipProvince:String, ipCity:String,
                      ipUint:String, ipType:Int,
                      name:String, networkArea:String, isImportant:Int,virtualChannel:String) {
  override def toString: String = {
    s"id:$id,ipStart:$ipStart,ipEnd:$ipEnd, ipProvince:$ipProvince, ipCity:$ipCity, " +
      s"ipUint:$ipUint, ipType:$ipType,name:$name,networkArea:$networkArea,isImportant:$isImportant, virtualChannel:$virtualChannel"
  }
}

//网管内网的加载
case  class UserManager(userIp:Long, longitude:Double, latitude:Double,province:String,
                        city:String, unit:String,operator:String, usertype:String,
                          name:String, networkArea:String,rawData :String,createAt:java.util.Date,isImportant:Long,groupName:String,virtualChannel:String)

/**
 * Has the same fields as UserManager, but it is a distinct type, so a map of UserManager values
 * cannot hold it.
 */
case  class UserManagerVpn(userIp:Long, longitude:Double, latitude:Double,province:String,
                        city:String, unit:String,operator:String, usertype:String,
                        name:String, networkArea:String,rawData :String,createAt:java.util.Date,isImportant:Long,groupName:String,virtualChannel:String)

//限定用户的加载
case  class LimitedUser(flag:String, rawData:String, ipStart:Long, ipEnd:Long,virtualChannel:String)
/**
 * Has the same fields as LimitedUser and is a separate type; generateUser builds LimitedUser, not
 * this class.
 */
case  class LimitedUserVpn(flag:String, rawData:String, ipStart:Long, ipEnd:Long,virtualChannel:String)

//应用梳理信息的加载
case  class AppApplyMessage( var id:String, var appName:String, var shortName:String, var ipPortList:String,
                             var protocol:String, var province:String, var city:String, var description:String,
                             var unit:String, var url:String,var isImportant:Int,var groupName:String,var labelId:String,var areaName:String ,
                             var ipStart:Long, var ipEnd:Long, var define:Int, var portStart:Long, var portEnd:Long, var vpn:String)
  extends Comparable[AppApplyMessage] {
  override def toString: String = {
    s"id:$id, appName:$appName, shortName:$shortName, ipPortList:$ipPortList, " +
      s"protocol:$protocol, province:$province, city:$city," +
      s"description:$description, unit:$unit, url:$url, isImportant:$isImportant, groupName:$groupName, labelId:$labelId, areaName:$areaName" +
      s"ipStart:$ipStart, ipEnd:$ipEnd"
  }

  /**
   * Plain mutators over the case-class vars. Changing ipStart, ipEnd or the port bounds after the
   * list is sorted would break the order that binaryChopSearch relies on.
   */
  def setIpPortList(ipPortList:String ): Unit ={
    this.ipPortList = ipPortList
  }

  def getIpPortList(): String ={
    this.ipPortList
  }

  def setDefine(define:Int): Unit={
    this.define=define
  }
  /**
   * Orders by descending ipStart. Comparing an entry starting at 20 with one starting at 10 gives
   * -1, so after Collections.sort the entry at 20 comes first. Equal starts give 0, and because
   * Collections.sort is stable, such entries keep their input order.
   */
  override def compareTo(o: AppApplyMessage): Int = {
    if (this.ipStart > o.ipStart) {
      return -1
    } else if (this.ipStart == o.ipStart) {
      return 0
    } else {
      return 1
    }
  }
}

case  class unknowAppMessage( var id:String, var appName:String, var shortName:String, var ipPortList:String,
                             var protocol:String, var province:String, var city:String, var description:String,
                             var unit:String, var url:String, var isImportant:Int, var groupName:String, var label:String, var ipAndPortValue:Long)
  extends Comparable[unknowAppMessage] {
  override def toString: String = {
    s"id:$id, appName:$appName, shortName:$shortName, ipPortList:$ipPortList, " +
      s"protocol:$protocol, province:$province, city:$city," +
      s"description:$description, unit:$unit, url:$url, isImportant:$isImportant, groupName:$groupName, label:$label," +
      s"ipAndPortValue:$ipAndPortValue"
  }

  /**
   * Orders by descending ipAndPortValue, the packed address-and-port key. readUnknowApp sorts with
   * this order, and findUnknowAppInfo bisects on the same order, so both must change together.
   */
  override def compareTo(o: unknowAppMessage): Int = {
    if (this.ipAndPortValue > o.ipAndPortValue) {
      return -1
    } else if (this.ipAndPortValue == o.ipAndPortValue) {
      return 0
    } else {
      return 1
    }
  }
}

/**
 * ipRange keeps the raw text of the row. ipStart and ipEnd hold the bounds of one comma-separated
 * part of that text, because readIpRangeVpn emits one instance per part.
 */
case  class ipRangeVpnMessage( var ipStart:Long, var ipEnd:Long, var ipRange:String, var vpnName:String)
  extends Comparable[ipRangeVpnMessage] {
  override def toString: String = {
    s"ipStart:$ipStart, ipEnd:$ipEnd, ipRange:$ipRange, vpnName:$vpnName"
  }

  /**
   * Descending by ipStart, the order binaryChopSearchForVpn assumes when it moves its upper index
   * down for addresses at or above the middle entry's start.
   */
  override def compareTo(o: ipRangeVpnMessage): Int = {
    if (this.ipStart > o.ipStart) {
      return -1
    } else if (this.ipStart == o.ipStart) {
      return 0
    } else {
      return 1
    }
  }
}

/**
 * srcIpStart and srcIpEnd bound one part of srcIpRange. The destination is checked at lookup time
 * against the whole dstIpRange text through queryIpAtIprange. readVpnVirtualChannel leaves
 * dstIpStart and dstIpEnd at 0.
 */
case  class vpnVirtualChannelMessage( var srcIpStart:Long, var srcIpEnd:Long, var srcIpRange:String, var vpnName:String, var dstIpRange:String, var dstIpStart:Long, var dstIpEnd:Long, var virtualChannelName:String)
  extends Comparable[vpnVirtualChannelMessage] {
  override def toString: String = {
    s"ipStart:$srcIpStart, ipEnd:$srcIpEnd, ipRange:$srcIpRange, vpnName:$vpnName, dstIpRange:$dstIpRange, dstIpStart:$dstIpStart," +
      s"dstIpEnd:$dstIpEnd,virtualChannelName:$virtualChannelName"
  }

  /**
   * Descending by srcIpStart only. Entries sharing a source range sort as equal and keep their
   * load order, which binaryChopSearchForVirtualChannel scans through neighbour by neighbour.
   */
  override def compareTo(o: vpnVirtualChannelMessage): Int = {
    if (this.srcIpStart > o.srcIpStart) {
      return -1
    } else if (this.srcIpStart == o.srcIpStart) {
      return 0
    } else {
      return 1
    }
  }
}

/**
 * readLabelVpn stores it under collectorNetworkAssetIp concatenated with labels. The VPN lookups
 * read only vpnName from it.
 */
case class labelVpnMessage(var collectorNetworkAssetIp:String,var labels:String,var vpnName:String)

/**
 * readUnknowAppRelation fills limitValue and currentValue from the first two integer columns.
 * findUnknowAppRelationInfo copies them into slots 0 and 1 of its result.
 */
case class unknowAppRelationMessage(var limitValue:Int,var currentValue:Int)

/**
 * One address range for unknown-application checks. readUnknowAppIpRange turns a SQL null vpn into
 * an empty string, so vpn is never null when loaded there.
 */
case class unknowAppIpRangeMessage(var ipStart:Long,var ipEnd:Long,var vpn:String)

/**
  * 拓扑链路
  * @param linkId 链路ID
  * @param assetId1 资产ID1
  * @param ifIndex1 接口索引1
  * @param assetId2 资产ID2
  * @param ifIndex2 接口索引2
  * @param assetName1 资产名称1
  * @param assetName2  资产名称2
  */
case class TopoLink(linkId:String, assetId1:String, ifIndex1:Long, assetId2:String, ifIndex2:Long, assetName1:String, assetName2:String){
  /**
   * readTopoLink stores each link under both assetId1_ifIndex1 and assetId2_ifIndex2, so these
   * getters give the same values whichever endpoint key a caller used.
   */
  def getIfIndex1():Long = ifIndex1

  def getIfIndex2():Long = ifIndex2

  def getAssetId1():String = assetId1

  def getAssetId2():String = assetId2
}

/**
  * 资产信息
  * @param assetId 资产ID
  * @param hostIP 主机IP
  * @param name 资产名称
  */
case class AssetInfo(assetId:String, hostIP:String, name:String){
  /**
   * readAssetInfo fills assetId, hostIP and name from result columns 1, 2 and 3, in that order.
   */
  def getAssetId():String = assetId
  def getHostIp():String = hostIP
  def getName():String = name
}
/**
  * 任务设置带宽
  */
case class BandWidthSet(linkid:String, assetid1:String, assetid2:String, assetname1:String, assetname2:String, ifindex1:Int, ifindex2:Int, setifhighspeed:Long, snmpifhighspeed:String)

/**
  * 接口
  * @param ifIndex 接口索引
  * @param assetIp 资产IP
  * @param ifFlowIndex 统计接口索引
  */
case class Interface(assetIp:String, ifIndex:Int, ifFlowIndex:Int){
  /**
   * readInterfaceMap keys each row by assetIp, a dot and ifFlowIndex, and stores ifIndex as the
   * value.
   */
  def getAssetIp():String = assetIp
  def getIfIndex():Int = ifIndex
  def getIfFlowIndex():Int = ifFlowIndex
}
/**
  * 从db中加载数据
  */
object DBUtils {
  // Runs once, when the DBUtils object is first touched. Loading the PostgreSQL driver class
  // registers it with DriverManager, so that init can open postgresql URLs. The created instance
  // is discarded.
  Class.forName("org.postgresql.Driver").newInstance()

  /**
   * Opens, queries with generate and closes in finally, even when the query throws. On failure,
   * the ITOAFlinkStreamingDBException from init or generate propagates and no map is returned.
   */
  def loadData(url: String,
               user: String,
               passwd: String,
               sql: String): HashMap[String, IntranetIP] = {
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String, IntranetIP] = null
    try {
      dbUtils.init()
      value = dbUtils.generate(sql)
    } finally {
      dbUtils.close()
    }

    value
  }

  /**
   * Same lifecycle as loadData, but the result is a list in row order from generateForUserGroup.
   * Duplicate ranges are kept as separate entries, not merged by key.
   */
  def loadDataForUserGroup(url: String,
                           user: String,
                           passwd: String,
                           sql: String): ArrayList[IntranetIP] = {
    val dbUtils = new DBUtils(url, user, passwd)
    var value: ArrayList[IntranetIP] = null
    try {
      dbUtils.init()
      value = dbUtils.generateForUserGroup(sql)
    } finally {
      dbUtils.close()
    }

    value
  }

  /**
   * Unlike loadData, any failure here is printed and wrapped again in a new
   * ITOAFlinkStreamingDBException with the same message. close still runs in finally before the
   * exception leaves.
   */
  def loadDataForUser(url: String,
                      user: String,
                      passwd: String,
                      sql: String): HashMap[String, LimitedUser] = {
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String, LimitedUser] = null
    try {
      dbUtils.init()
      value = dbUtils.generateUser(sql)
    } catch {
      case e: Exception =>{
        e.printStackTrace()
        throw new ITOAFlinkStreamingDBException(e.getMessage, e)
      }

    } finally {
      dbUtils.close()
    }

    value
  }

  /**
   * The empty map is only a starting value. On success generateUserManager replaces it. On failure
   * the wrapped exception is thrown, so callers never receive that empty map.
   */
  def loadDataForUserManager(url: String,
                      user: String,
                      passwd: String,
                      sql: String): HashMap[String, UserManager] = {
    val dbUtils = new DBUtils(url, user, passwd)
    var value = new HashMap[String, UserManager]()
    try {
      dbUtils.init()
      value = dbUtils.generateUserManager(sql)
    } catch {
      case e: Exception =>
        throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    } finally {
      dbUtils.close()
    }

    value
  }

  /**
    * 加载db拓扑链路
    * @param url 库链接
    * @param user 用户名
    * @param passwd 密码
    * @param sql sql
    * @return
    */
  def loadTopoLink(url: String,
               user: String,
               passwd: String,
               sql: String): HashMap[String,TopoLink] = {
    // Returns the map from readTopoLink, where each link with two known interface indexes appears
    // twice, once per endpoint.
    val dbUtils = new DBUtils(url, user, passwd)
    var value:HashMap[String,TopoLink] = null
    try {
      dbUtils.init()
      value = dbUtils.readTopoLink(sql)
    } finally {
      dbUtils.close()
    }
    value
  }

  /**
    * 加载db资产信息
    * @param url 库链接
    * @param user 用户名
    * @param passwd 密码
    * @param sql sql
    * @return
    */
  def loadAssetInfo(url: String,
                   user: String,
                   passwd: String,
                   sql: String): List[AssetInfo] = {
    // Returns an immutable List of assets in result-set order. A failing query propagates after
    // close.
    val dbUtils = new DBUtils(url, user, passwd)
    var value:List[AssetInfo] = null
    try {
      dbUtils.init()
      value = dbUtils.readAssetInfo(sql)
    } finally {
      dbUtils.close()
    }
    value
  }
  /**
    * 加载db接口信息
    * @param url 库链接
    * @param user 用户名
    * @param passwd 密码
    * @param sql sql
    * @return
    */
  def loadInterface(url: String,
                   user: String,
                   passwd: String,
                   sql: String): HashMap[String,Integer] = {
    // Returns readInterfaceMap's map from assetIp.ifFlowIndex to ifIndex. readInterface, which
    // returns full Interface rows, is not used on this path.
    val dbUtils = new DBUtils(url, user, passwd)
    var value:HashMap[String,Integer] = null
    try {
      dbUtils.init()
      value = dbUtils.readInterfaceMap(sql)
    } finally {
      dbUtils.close()
    }
    value
  }

  /**
   * Linear scan over every loaded range, with inclusive bounds. A null ip or null map gives null.
   * If ranges overlap, the one returned depends on the map's iteration order, not on range size.
   */
  def find(ip: String, source: HashMap[String, IntranetIP]): IntranetIP = {
    if(ip != null && source != null) {
      val ipLong = CommonUtil.ip2Long(ip.split("\\."))

      for(f <- source) {
        if(ipLong <= f._2.ipEnd && ipLong >= f._2.ipStart) {
          return f._2
        }
      }
    }
    null
  }

  /**
   * Bucketed lookup: only the list stored at the address's bucket index is scanned, so a range is
   * found only if it was placed in the bucket of the queried address. An empty or null slot gives
   * null.
   */
  def find(ip: String, source: Array[List[IntranetIP]]): IntranetIP = {
    if(source != null) {
      val ipLong = CommonUtil.ip2Long(ip.split("\\."))

      // Bits 8 to 23 of the address pick the bucket. For an ipLong of 3232236542 (0xC0A803FE),
      // shifting right by 8 gives 12625923 and masking with 0xffff gives 43011, so the array needs
      // 65536 slots.
      val list = source(((ipLong >> 8) & 0xffff).toInt)
      if(list != null) {
        for(li <- list) {
          if(ipLong <= li.ipEnd && ipLong >= li.ipStart) {
            return li
          }
        }
      }
    }
    null
  }

  /**
   * Each key is split on '-' and only its first two parts are read as bounds. Keys written by
   * generateUser as start-end-vpn therefore match here on the address alone. A null map gives
   * false.
   */
  def findUser(ip: String, source: HashMap[String, LimitedUser]): Boolean = {
    val ipLong = CommonUtil.ip2Long(ip.split("\\."))
    if(source != null){
      val matched = source.map(x=>{
        x._1.split("-")
      }).filter(f=>ipLong >= f(0).toLong && ipLong <= f(1).toLong)
      if (matched.size > 0){
        return true
      }
    }
    false
  }

  /**
   * Matching depends on the key shape from generateUser. With two parts, the address range must
   * contain ip and vpn must be empty or the text null. With three parts, vpn must equal the third
   * part. With more parts, a VPN name that itself contains '-' is rebuilt first.
   */
  def findUserVpn(ip: String,vpn: String, source: HashMap[String, LimitedUser]): Boolean = {
    val ipLong = CommonUtil.ip2Long(ip.split("\\."))
    if(source != null){
      val matched = source.map(x=>{
        x._1.split("-")
      }).filter(
        f=> {
          if(f.length==2) {
            ipLong >= f(0).toLong && ipLong <= f(1).toLong && (vpn.equals("") || vpn.equals("null"))
          }
          else if(f.length==3){
            ipLong >= f(0).toLong && ipLong <= f(1).toLong && vpn.equals(f(2))
          } else{
            // VPN名称本身含有"-"时，把剩余部分重新拼接
            var last = ""
            // For the key 100-200-a-b, the parts are [100, 200, a, b]. The loop adds a- and the
            // next line appends b, giving a-b, which is then compared with vpn.
            for(index <- 2 until f.length-1){
              last = last  + f(index)  + "-"
            }
            last = last  + f(f.length-1)
            ipLong >= f(0).toLong && ipLong <= f(1).toLong && vpn.equals(last)
          }
        }
      )
      if (matched.size > 0){
        return true
      }
    }
    false
  }

  /**
   * Does the same bucket lookup as find(ip, Array), with identical results for the same ip and
   * source.
   */
  def findSrcOrDist(ipType:Integer,ip: String, source: Array[List[IntranetIP]]): IntranetIP = {
    if(source != null) {
      val ipLong = CommonUtil.ip2Long(ip.split("\\."))

      val list = source(((ipLong >> 8) & 0xffff).toInt)
      if(list != null) {
        for(li <- list) {
          if(ipLong <= li.ipEnd && ipLong >= li.ipStart) {
            return li
          }
        }
      }
    }
    null
  }

  /**
    * 从内网IP配置中加载额外信息
    * @param ip
    * @param source
    * @return
    */
  def findExtraInfo(ip: String,source: HashMap[String, IntranetIP]): ExtraObj = {
    // Returns null when no range contains ip. Otherwise it copies name, area, province, city,
    // type, importance and unit from the matched IntranetIP, with null in the other positions.
    val iip = find(ip, source)
    if(iip == null) {
      return  null
    }
    ExtraObj(ip, null,
      iip.name, iip.networkArea,
      iip.ipProvince, null, iip.ipCity, null,
      iip.ipType,iip.isImportant, iip.ipUint)
  }

  /**
   * Delegates to findUser, so any key whose address range contains ip counts, whatever VPN the key
   * carries.
   */
  def findExtraInfo1(ip: String,source: HashMap[String, LimitedUser]): Boolean = {
     findUser(ip,source)
  }

  /**
   * Delegates to findUserVpn, where the VPN name must agree with the shape of the stored key.
   */
  def findExtraInfoUser(ip:String,vpn: String, source: HashMap[String, LimitedUser]):Boolean={
    findUserVpn(ip,vpn,source)
  }

  /**
   * Uses the bucket lookup and fills fewer fields than findExtraInfo. It passes null where
   * findExtraInfo passes province, city and unit.
   */
  def findExtraInfoSrcOrDist(ipType:Integer,ip: String,source: Array[List[IntranetIP]]): ExtraObj = {
    val iip = findSrcOrDist(ipType,ip, source)
    if(iip == null) {
      return  null
    }
    ExtraObj(ip, null,
      iip.name, iip.networkArea,
      null, null, null, null,
      iip.ipType,iip.isImportant, null)
  }

  /**
    * 加载host_ip
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlHostIpMessage sql
    * @return
    */
  def loadHostIp(url: String,
                 user: String,
                 passwd: String,
                 sqlHostIpMessage: String): HashMap[String, String] = {
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String, String] = null
    // A null query returns null before init runs, so no connection is opened. close is not needed
    // in this branch.
    if(sqlHostIpMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readHostIp(sqlHostIpMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 加载vpn虚拟通道信息
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlVpnVirtualChannelMessage sql
    * @return
    */
  def loadVpnVirtualChannel(url: String,
                 user: String,
                 passwd: String,
                 sqlVpnVirtualChannelMessage: String): ArrayList[vpnVirtualChannelMessage] = {
    // Yields one entry per comma-separated part of each row's source range, sorted by descending
    // srcIpStart, ready for binaryChopSearchForVirtualChannel. A null query yields null without
    // connecting.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: ArrayList[vpnVirtualChannelMessage] = null
    if(sqlVpnVirtualChannelMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readVpnVirtualChannel(sqlVpnVirtualChannelMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 加载vpn识别方式
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlRecogVpnFlagMessage sql
    * @return
    */
  def loadRecogVpnFlag(url: String,
                 user: String,
                 passwd: String,
                 sqlRecogVpnFlagMessage: String): HashMap[String,Integer] = {
    // Returns the setting-name-to-integer map that findRecogVpnFlag reads. A null query gives
    // null, and findRecogVpnFlag then returns -1.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String,Integer] = null
    if(sqlRecogVpnFlagMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readVpnFlag(sqlRecogVpnFlagMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 加载标签与vpn的对应关系
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlLabelVpnMessage sql
    * @return
    */
  def loadLabelVpn(url: String,
                     user: String,
                     passwd: String,
                     sqlLabelVpnMessage: String): HashMap[String,labelVpnMessage] = {
    // Keys are collector asset IP concatenated with label text, the same concatenation that
    // findDstVpnInfo and findSrcVpnInfo build for flag 1.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String,labelVpnMessage] = null
    if(sqlLabelVpnMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readLabelVpn(sqlLabelVpnMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 加载IP范围与vpn的对应关系
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlIpRangeVpnMessage sql
    * @return
    */
  def loadIpRangeVpn(url: String,
                 user: String,
                 passwd: String,
                 sqlIpRangeVpnMessage: String): ArrayList[ipRangeVpnMessage] = {
    // Yields one ipRangeVpnMessage per comma-separated part of each row, sorted by descending
    // ipStart for binaryChopSearchForVpn.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: ArrayList[ipRangeVpnMessage] = null
    if(sqlIpRangeVpnMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readIpRangeVpn(sqlIpRangeVpnMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 从未知应用库中加载应用的内外网
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlAppMessage sql
    * @return
    */
  def loadUnknowAppIpRange(url: String,
                 user: String,
                 passwd: String,
                 sqlAppMessage: String): HashMap[String, unknowAppIpRangeMessage] = {
    // Ranges are keyed as start:end:vpn, so duplicate rows collapse into one entry.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String, unknowAppIpRangeMessage] = null
    if(sqlAppMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readUnknowAppIpRange(sqlAppMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 从参数配置库中加载应用上线数量
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlAppMessage sql
    * @return
    */
  def loadUnknowAppRelation(url: String,
                 user: String,
                 passwd: String,
                 sqlAppMessage: String): HashMap[String, unknowAppRelationMessage] = {
    // The map holds at most one entry, under relationNum. With several rows, the last one read is
    // kept.
    val dbUtils = new DBUtils(url, user, passwd)
    var value: HashMap[String, unknowAppRelationMessage] = null
    if(sqlAppMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readUnknowAppRelation(sqlAppMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 从未知应用表中加载未知应用信息
    * @param url 配置中心数据库url
    * @param user 配置中心数据库user
    * @param passwd 配置中心数据库passwd
    * @param sqlAppMessage sql
    * @return
    */
  def loadUnknowApp(url: String,
                 user: String,
                 passwd: String,
                 sqlAppMessage: String): ArrayList[unknowAppMessage] = {
    // Each ip:port pair of every row becomes its own entry, sorted by descending packed
    // address-and-port value for findUnknowAppInfo.
    val dbUtils = new DBUtils(url, user, passwd)
    var value:  ArrayList[unknowAppMessage] = null
    if(sqlAppMessage==null) {
      value = null
    } else {
      try {
        dbUtils.init()
        value = dbUtils.readUnknowApp(sqlAppMessage)
      } finally {
        dbUtils.close()
      }
    }

    value
  }

  /**
    * 通过目的IP和端口查询梳理的应用
    * @param IP
    * @param Port
    * @param source
    * @return
    */
  def findExtraInfoByIpAndPort(IP:String, Port:Integer,source: ArrayList[AppApplyMessage]): ExtraAppObj = {
    // Gives null when source or IP is null, or when no entry's address and port ranges both
    // contain the destination.
    if(source != null && IP != null) {
      val dstIpLong = CommonUtil.ip2Long(IP.split("\\."))
      // source must already be sorted as AppApplyMessage.compareTo orders it, largest ipStart
      // first. Any other order makes the bisection skip matching entries.
      val appInfo = binaryChopSearch(dstIpLong,Port,source)
      if(appInfo == null) {
        return null
      }
      return ExtraAppObj(
        IP, Port, appInfo.appName,
        appInfo.shortName, appInfo.groupName,
        appInfo.province, appInfo.city, appInfo.unit,
        appInfo.url,appInfo.isImportant, appInfo.labelId,appInfo.areaName,appInfo.id,appInfo.define
      )
    }
    null
  }

  def findExtraSrcVpnAndDstVpnRelationInfo(hostIp:String,dstIp:String,srcIp:String,dstLabel:String,srcLabel:String, linkName:String,hostIpConf:HashMap[String, String],labelVpnConf:HashMap[String,labelVpnMessage],ipRangeVpnConf:ArrayList[ipRangeVpnMessage],richRecogVpnFlagConf:HashMap[String, Integer],richVpnVirtualChannelConf:ArrayList[vpnVirtualChannelMessage]): ExtraVpnObj = {
    // Every argument except linkName must be non-null, or the whole result is null. linkName is
    // checked inside findCollectorNetworkAssetIp, which gives an empty collector IP when it is
    // null.
    if(hostIp != null && dstIp != null && srcIp != null && dstLabel != null && srcLabel != null && hostIpConf != null && labelVpnConf != null && ipRangeVpnConf != null && richRecogVpnFlagConf != null && richVpnVirtualChannelConf != null) {
      // The flag picks how VPNs are recognised: 1 by label, 2 by address range. Any other value,
      // including -1 for a missing setting, gives empty VPN names.
      val recogVpnFlag = findRecogVpnFlag(richRecogVpnFlagConf)
      val collectorNetworkAssetIp = findCollectorNetworkAssetIp(hostIp, linkName, hostIpConf)
      val dstVpnInfo = findDstVpnInfo(collectorNetworkAssetIp,dstIp,dstLabel,labelVpnConf,ipRangeVpnConf,recogVpnFlag)
      val srcVpnInfo = findSrcVpnInfo(collectorNetworkAssetIp,srcIp,srcLabel,labelVpnConf,ipRangeVpnConf,recogVpnFlag)
      // If either side has no VPN name, the channel is left empty with direction 0. The labels and
      // names found so far are still returned.
      if("" == dstVpnInfo.dstVpnName || "" == srcVpnInfo.srcVpnName) {
        return ExtraVpnObj(collectorNetworkAssetIp,dstVpnInfo.dstLabels,srcVpnInfo.srcLabels,dstVpnInfo.dstVpnName,srcVpnInfo.srcVpnName, "", 0)
      }

      // A channel exists only inside one VPN, so traffic between two different VPNs gets no
      // channel and direction 0.
      if(dstVpnInfo.dstVpnName != srcVpnInfo.srcVpnName) {
        return ExtraVpnObj(collectorNetworkAssetIp,dstVpnInfo.dstLabels,srcVpnInfo.srcLabels,dstVpnInfo.dstVpnName,srcVpnInfo.srcVpnName, "", 0)
      }
      // Only virtualChannelName and direction are read from this partial result. Its other fields
      // are empty strings.
      val value: ExtraVpnObj = findVirtualChannel(dstVpnInfo.dstVpnName,dstIp,srcIp,richVpnVirtualChannelConf)
      if(value == null) {
        return ExtraVpnObj(collectorNetworkAssetIp,dstVpnInfo.dstLabels,srcVpnInfo.srcLabels,dstVpnInfo.dstVpnName,srcVpnInfo.srcVpnName, "", 0)
      }
      ExtraVpnObj(collectorNetworkAssetIp,dstVpnInfo.dstLabels,srcVpnInfo.srcLabels,dstVpnInfo.dstVpnName,srcVpnInfo.srcVpnName, value.virtualChannelName, value.direction)
    } else {
      null
    }
  }

  /**
   * Direction 1 means srcIp is inside the channel's source range and dstIp inside its destination
   * range. Direction 2 means the roles were reversed. null means neither orientation matched, or
   * an argument was null.
   */
  def findVirtualChannel(vpn:String, dstIp:String, srcIp:String, richVpnVirtualChannelConf:ArrayList[vpnVirtualChannelMessage]): ExtraVpnObj = {
    if(vpn != null && dstIp != null && srcIp != null && richVpnVirtualChannelConf != null) {
      val srcIpLong = CommonUtil.ip2Long(srcIp.split("\\."))
      val dstIpLong = CommonUtil.ip2Long(dstIp.split("\\."))
      val srcToDst = binaryChopSearchForVirtualChannel(vpn, srcIpLong,dstIpLong,richVpnVirtualChannelConf)
      if(srcToDst == null) {
        // The reverse lookup runs only when the forward one fails, so a channel that matches both
        // ways reports direction 1.
        val dstToSrc = binaryChopSearchForVirtualChannel(vpn, dstIpLong,srcIpLong,richVpnVirtualChannelConf)
        if(dstToSrc == null) {
          return null
        }
        return ExtraVpnObj("", "", "", "", "", dstToSrc.virtualChannelName, 2)
      }
      ExtraVpnObj("", "", "", "", "", srcToDst.virtualChannelName, 1)
    } else {
      null
    }

  }

  /**
    * 查找vpn对应的虚拟通道
    * @param vpn
    * @param srcIpLong
    * @param dstIpLong
    * @param source
    * @return
    */
  def binaryChopSearchForVirtualChannel(vpn:String,srcIpLong: Long, dstIpLong: Long, source: ArrayList[vpnVirtualChannelMessage]): vpnVirtualChannelMessage = {
    // Bisects a list sorted by descending srcIpStart on the source address alone. Once the middle
    // entry's source range contains the address, VPN name and destination are checked there and
    // then on contiguous neighbours with the same containment. An empty list gives null.
    val listLenth = source.size()
    var lenthStart = 0
    var lenthEnd = listLenth - 1
    // The loop runs while more than two indexes remain. Sizes 0 and 1 skip it and are handled
    // after the loop.
    while(lenthEnd - lenthStart > 1) {
      val curLenth = (lenthEnd+lenthStart)/2
      val sourceValue = source.get(curLenth)
      if(srcIpLong >= sourceValue.srcIpStart ) {
        if(srcIpLong <= sourceValue.srcIpEnd) {
          if(vpn == sourceValue.vpnName && queryIpAtIprange(dstIpLong,sourceValue.dstIpRange)) {
            return sourceValue
          } else {
            // Entries with the same source range can differ in VPN or destination and sit next to
            // each other after the stable sort. The scan walks backward first, then forward, while
            // each neighbour's source range still contains the address.
            var result:vpnVirtualChannelMessage = null
            var curLenthTempPrev = curLenth - 1
            while (curLenthTempPrev > -1 && srcIpLong >= source.get(curLenthTempPrev).srcIpStart && srcIpLong <= source.get(curLenthTempPrev).srcIpEnd ) {
              if(vpn == source.get(curLenthTempPrev).vpnName && queryIpAtIprange(dstIpLong,source.get(curLenthTempPrev).dstIpRange)) {
                result = source.get(curLenthTempPrev)
                return result
              }
              curLenthTempPrev = curLenthTempPrev - 1
            }
            var curLenthTempBack = curLenth + 1
            breakable {
              // The forward scan stops at lenthEnd, the current upper bound of the search window.
              // Entries beyond it are not examined.
              while (curLenthTempBack <= lenthEnd && srcIpLong >= source.get(curLenthTempBack).srcIpStart && srcIpLong <= source.get(curLenthTempBack).srcIpEnd) {
                if (vpn == source.get(curLenthTempBack).vpnName && queryIpAtIprange(dstIpLong, source.get(curLenthTempBack).dstIpRange)) {
                  result = source.get(curLenthTempBack)
                  break()
                }
                curLenthTempBack = curLenthTempBack + 1
              }
            }
            return result
          }
        }
        // The address is past this entry's end, and larger starts lie at lower indexes. Example:
        // with starts [300, 200, 100], an address of 250 at the middle index 1 (start 200, end
        // 220) moves the upper bound to index 1.
        lenthEnd = curLenth
      }else {
        lenthStart = curLenth
      }}
    // Two candidate indexes are left, and both are tested fully in turn. A list of exactly two
    // entries reaches here without entering the loop.
    if(lenthEnd - lenthStart == 1) {
      val sourceLenthStartValue = source.get(lenthStart)

      if(srcIpLong >= sourceLenthStartValue.srcIpStart && srcIpLong <= sourceLenthStartValue.srcIpEnd ) {
        if(vpn == sourceLenthStartValue.vpnName && queryIpAtIprange(dstIpLong,sourceLenthStartValue.dstIpRange)){
          return  sourceLenthStartValue
        }
      }

      val sourceLenthEndValue = source.get(lenthEnd)

      if(srcIpLong >= sourceLenthEndValue.srcIpStart && srcIpLong <= sourceLenthEndValue.srcIpEnd ){
        if(vpn == sourceLenthEndValue.vpnName && queryIpAtIprange(dstIpLong,sourceLenthEndValue.dstIpRange)){
          return  sourceLenthEndValue
        }
      }
      return null
    }
    // Only a one-element list reaches this point with lenthEnd equal to lenthStart. An empty list
    // falls through to null.
    if(listLenth == 1) {
      val sourceLenthValue = source.get(0)
      if(srcIpLong >= sourceLenthValue.srcIpStart && srcIpLong <= sourceLenthValue.srcIpEnd ) {
        if(vpn == sourceLenthValue.vpnName && queryIpAtIprange(dstIpLong,sourceLenthValue.dstIpRange)){
          return sourceLenthValue
        }
      }
    }
    return null
  }

  /**
    * 包含关系查询
    * @param ip
    * @param ipRange
    * @return
    */
  def queryIpAtIprange(ip:Long, ipRange:String): Boolean = {
    // Decides containment from the address bounds of each comma-separated part. A part can be a-b,
    // a CIDR block or a single address, each optionally followed by :port or :portA-portB. A null
    // range text gives false.
    if(ipRange == null) {
      return false
    }
    // A limit of 0 drops trailing empty strings, so a trailing comma adds no extra part.
    val ipArray = ipRange.split(",", 0)
    ipArray.foreach{ f =>
      var ipStart = 0L
      var ipEnd = 0L
      var portStart = 0L
      var portEnd = 0L
      if(f.indexOf(":")!= -1) {
        val ipPart = f.split(":", 0)(0)
        val portPart = f.split(":", 0)(1)

        //ip
        if(ipPart.indexOf("-")!= -1) {
          ipStart = CommonUtil.ip2Long(ipPart.split("-", 0)(0).split("\\."))
          ipEnd = CommonUtil.ip2Long(ipPart.split("-", 0)(1).split("\\."))
        }else if(ipPart.indexOf("/")!= -1){
          // IpRangeExchange.ipRangeToLong is read here as returning the block's first address at
          // index 0 and its last at index 1.
          val convertIp = IpRangeExchange.ipRangeToLong(ipPart)
          ipStart = convertIp.get(0)
          ipEnd = convertIp.get(1)
        }else {
          ipStart = CommonUtil.ip2Long(ipPart.split("\\."))
          ipEnd = CommonUtil.ip2Long(ipPart.split("\\."))
        }

        //port
        if(portPart.indexOf("-")!= -1) {
          portStart = portPart.split("-", 0)(0).toLong
          portEnd = portPart.split("-", 0)(1).toLong
        }else if(portPart.indexOf("-") == -1){
          portStart = portPart.toLong
          portEnd = portPart.toLong

          // A single port of 65536 is widened to the span 0 to 65536, the same span given to parts
          // that carry no port at all.
          if(65536L == portStart) {
            portStart = 0L
            portEnd = 65536L
          }
        }
      }else if(f.indexOf(":") == -1){
        //ip
        portStart = 0L
        portEnd = 65536L
        if(f.indexOf("-")!= -1) {
          ipStart = CommonUtil.ip2Long(f.split("-", 0)(0).split("\\."))
          ipEnd = CommonUtil.ip2Long(f.split("-", 0)(1).split("\\."))
        } else if(f.indexOf("/")!= -1){
          val convertIp = IpRangeExchange.ipRangeToLong(f)
          ipStart = convertIp.get(0)
          ipEnd = convertIp.get(1)
        } else {
          ipStart = CommonUtil.ip2Long(f.split("\\."))
          ipEnd = CommonUtil.ip2Long(f.split("\\."))
        }
      }

      // return inside the foreach closure leaves queryIpAtIprange itself, so the first part
      // containing ip ends the search with true.
      if(ip >= ipStart && ip <= ipEnd) {
        return  true
      }
    }
    return false
  }

  /**
   * Reads the ndp.net.vpn.type setting. A null map or a missing key gives -1, which the VPN
   * lookups treat like any unrecognised mode.
   */
  def findRecogVpnFlag(source: HashMap[String,Integer]): Integer = {
    if(source == null) {
      return -1
    }
    val recogFlag = source.get("ndp.net.vpn.type");
    if (recogFlag.nonEmpty) {
      return recogFlag.get
    }
    return -1
  }

  /**
   * The lookup key is hostIp followed directly by linkName, the same concatenation readHostIp
   * builds from its first two columns. A null input or a missing key gives an empty string.
   */
  def findCollectorNetworkAssetIp(hostIp:String,linkName:String,source: HashMap[String, String]): String = {
    if(source == null || hostIp == null || linkName == null) {
      return ""
    }
    val key = hostIp + linkName
    val collectorNetworkAssetIp = source.get(key);
    if (collectorNetworkAssetIp.nonEmpty) {
      return collectorNetworkAssetIp.get
    }
    return ""
  }

  /**
   * Fills the destination side: the label goes in the second field and the VPN name in the fourth.
   * Missing configuration, flag 0, an unmatched label or range, and unknown flags all give an
   * object whose fields are all empty.
   */
  def findDstVpnInfo(collectorNetworkAssetIp:String,ip:String,label:String,labelVpnConf:HashMap[String,labelVpnMessage],ipRangeVpnConf:ArrayList[ipRangeVpnMessage],recogVpnFlag:Integer): ExtraVpnObj = {
    if(labelVpnConf == null || ipRangeVpnConf == null) {
      return ExtraVpnObj("", "","", "", "", "", 0)
    }
    val ipLong = CommonUtil.ip2Long(ip.split("\\."))

    if(recogVpnFlag == 0) {
      return ExtraVpnObj("", "","", "", "", "", 0)
    } else if(recogVpnFlag == 1) {
      // With an empty collector IP, the key reduces to the label alone. Only a stored key with an
      // empty collector part can then match.
      val key = collectorNetworkAssetIp+label
      val vpn = labelVpnConf.get(key)
      var labelVpnResult:labelVpnMessage = null
      if(vpn.nonEmpty) {
        labelVpnResult = vpn.get
        return ExtraVpnObj(collectorNetworkAssetIp, label, "",labelVpnResult.vpnName, "", "", 0)
      }
      return ExtraVpnObj("", "","", "", "", "", 0)
    } else if(recogVpnFlag == 2) {
      // Flag 2 ignores the label and finds the VPN whose address range contains ip in the sorted
      // range list.
      val ipRangeVpnResult = binaryChopSearchForVpn(ipLong,ipRangeVpnConf)
      if(ipRangeVpnResult == null)
        return ExtraVpnObj("", "","", "", "", "", 0)
      return ExtraVpnObj(collectorNetworkAssetIp, label, "",ipRangeVpnResult.vpnName, "", "", 0)
    } else {
      return ExtraVpnObj("", "","", "", "", "", 0)
    }
  }

  /**
   * Mirror of findDstVpnInfo for the source side: the label goes in the third field and the VPN
   * name in the fifth, which is where the caller reads srcLabels and srcVpnName.
   */
  def findSrcVpnInfo(collectorNetworkAssetIp:String,ip:String,label:String,labelVpnConf:HashMap[String,labelVpnMessage],ipRangeVpnConf:ArrayList[ipRangeVpnMessage],recogVpnFlag:Integer): ExtraVpnObj = {
    if(labelVpnConf == null || ipRangeVpnConf == null) {
      return ExtraVpnObj("", "","", "", "", "", 0)
    }
    val ipLong = CommonUtil.ip2Long(ip.split("\\."))

    if(recogVpnFlag == 0) {
      return ExtraVpnObj("", "","", "", "", "", 0)
    } else if(recogVpnFlag == 1) {
      val key = collectorNetworkAssetIp+label
      val vpn = labelVpnConf.get(key)
      var labelVpnResult:labelVpnMessage = null
      if(vpn.nonEmpty) {
        labelVpnResult = vpn.get
        return ExtraVpnObj(collectorNetworkAssetIp,"",label, "", labelVpnResult.vpnName, "", 0)
      }
      return ExtraVpnObj("", "","", "", "", "", 0)
    } else if(recogVpnFlag == 2) {
      val ipRangeVpnResult = binaryChopSearchForVpn(ipLong,ipRangeVpnConf)
      if(ipRangeVpnResult == null)
        return ExtraVpnObj("", "","", "", "", "", 0)
      return ExtraVpnObj(collectorNetworkAssetIp,"",label, "", ipRangeVpnResult.vpnName, "", 0)
    } else {
      return ExtraVpnObj("", "","", "", "", "", 0)
    }
  }

  /**
    * 查找ip对应的vpn
    * @param ipLong
    * @param source
    * @return
    */
  def binaryChopSearchForVpn(ipLong: Long, source: ArrayList[ipRangeVpnMessage]): ipRangeVpnMessage = {
    val listLenth = source.size()
    var lenthStart = 0
    var lenthEnd = listLenth - 1
    while(lenthEnd - lenthStart > 1) {
      val curLenth = (lenthEnd+lenthStart)/2
      val sourceValue = source.get(curLenth)
      if(ipLong >= sourceValue.ipStart ) {
        if(ipLong <= sourceValue.ipEnd) {
          return sourceValue
        }
        // Past the middle entry's end, any containing range must start higher, and higher starts
        // sit at lower indexes.
        lenthEnd = curLenth
      }else {
        lenthStart = curLenth
      }}
    if(lenthEnd - lenthStart == 1) {
      val sourceLenthStartValue = source.get(lenthStart)

      if(ipLong >= sourceLenthStartValue.ipStart && ipLong <= sourceLenthStartValue.ipEnd ) {
        return  sourceLenthStartValue
      }

      val sourceLenthEndValue = source.get(lenthEnd)

      if(ipLong >= sourceLenthEndValue.ipStart && ipLong <= sourceLenthEndValue.ipEnd ){
        return  sourceLenthEndValue
      }
      return null
    }
    if(listLenth == 1) {
      val sourceLenthValue = source.get(0)
      if(ipLong >= sourceLenthValue.ipStart && ipLong <= sourceLenthValue.ipEnd ) {
        return sourceLenthValue
      }
    }
    return null
  }

  /**
    * 查找ip和port对应的应用
    * @param ipLong
    * @param port
    * @param source
    * @return
    */
  def binaryChopSearch(ipLong: Long, port: Int, source: ArrayList[AppApplyMessage]): AppApplyMessage = {
    val listLenth = source.size()
    var lenthStart = 0
    var lenthEnd = listLenth - 1
    while(lenthEnd - lenthStart > 1) {
      val curLenth = (lenthEnd+lenthStart)/2
      val sourceValue = source.get(curLenth)
      if(ipLong >= sourceValue.ipStart ) {
        if(ipLong <= sourceValue.ipEnd) {
          // Example: an entry covering ports 80 to 90 accepts port 85. For port 443 the
          // neighbouring entries with the same address containment are tried instead.
          if(port >= sourceValue.portStart && port <= sourceValue.portEnd){
            return sourceValue
          }else {
            var result:AppApplyMessage = null
            var curLenthTempPrev = curLenth - 1
            while (curLenthTempPrev > -1 && ipLong >= source.get(curLenthTempPrev).ipStart && ipLong <= source.get(curLenthTempPrev).ipEnd ) {
              if(port >= source.get(curLenthTempPrev).portStart && port <= source.get(curLenthTempPrev).portEnd) {
                result = source.get(curLenthTempPrev)
                return result
              }
              curLenthTempPrev = curLenthTempPrev - 1
            }
            var curLenthTempBack = curLenth + 1
            breakable {
              while (curLenthTempBack <= lenthEnd && ipLong >= source.get(curLenthTempBack).ipStart && ipLong <= source.get(curLenthTempBack).ipEnd) {
                if (port >= source.get(curLenthTempBack).portStart && port <= source.get(curLenthTempBack).portEnd) {
                  result = source.get(curLenthTempBack)
                  break()
                }
                curLenthTempBack = curLenthTempBack + 1
              }
            }
            return result
          }
        }
        lenthEnd = curLenth
      }else {
        lenthStart = curLenth
      }}
    if(lenthEnd - lenthStart == 1) {
      val sourceLenthStartValue = source.get(lenthStart)

      if(ipLong >= sourceLenthStartValue.ipStart && ipLong <= sourceLenthStartValue.ipEnd && port >= sourceLenthStartValue.portStart && port <= sourceLenthStartValue.portEnd ) {
        return  sourceLenthStartValue
      }

      val sourceLenthEndValue = source.get(lenthEnd)

      if(ipLong >= sourceLenthEndValue.ipStart && ipLong <= sourceLenthEndValue.ipEnd && port >= sourceLenthEndValue.portStart && port <= sourceLenthEndValue.portEnd ){
        return  sourceLenthEndValue
      }
      return null
    }
    if(listLenth == 1) {
      val sourceLenthValue = source.get(0)
      if(ipLong >= sourceLenthValue.ipStart && ipLong <= sourceLenthValue.ipEnd && port >= sourceLenthValue.portStart && port <=sourceLenthValue.portEnd ) {
        return sourceLenthValue
      }
    }
    return null
  }

  /**
    * 从未知应用库中加载信息
    * @param dstIp
    * @param dstPort
    * @param source
    * @return
    */
  def findExtraUnknowAppInfo(dstIp: String,dstPort: Integer,source: ArrayList[unknowAppMessage]): ExtraUnknowAppObj = {
    // Returns null when no entry has exactly the same packed address and port. Otherwise it copies
    // the descriptive fields, dropping the packed key.
    val iip = findUnknowAppInfo(dstIp,dstPort, source)
    if(iip == null) {
      return  null
    }
    ExtraUnknowAppObj(iip.id, iip.appName, iip.shortName, iip.ipPortList,
      iip.protocol, iip.province, iip.city,
      iip.description, iip.unit, iip.url,
      iip.isImportant, iip.groupName, iip.label)
  }

  /**
   * Exact-match bisection on the packed key over a list sorted by descending value. Null source or
   * dstIp gives null, and no range or wildcard matching is done.
   */
  def findUnknowAppInfo(dstIp: String,dstPort: Integer,source: ArrayList[unknowAppMessage]): unknowAppMessage = {
    if(source != null && dstIp != null){
      val ipLong = CommonUtil.ip2Long(dstIp.split("\\."))
      // Packs address and port into one sort key, the same way readUnknowApp builds
      // ipAndPortValue. Example: an ipLong of 167772161 with port 80 gives 167772161 * 65536 + 80 =
      // 10995116343376.
      val ipAndPortValue = (ipLong << 16) + dstPort
      val listLenth = source.size()
      var lenthStart = 0
      var lenthEnd = listLenth - 1
      while(lenthEnd - lenthStart > 1) {
        val curLenth = (lenthEnd+lenthStart)/2
        val sourceValue = source.get(curLenth)
        if(ipAndPortValue== sourceValue.ipAndPortValue ) {
          return sourceValue
        }
        // A larger target lies at lower indexes because of the descending order.
        if( ipAndPortValue > sourceValue.ipAndPortValue) {
          lenthEnd = curLenth
        }else {
          lenthStart = curLenth
        }
      }
      // Covers the last two-index window and lists of size 1 or 2. An empty list leaves lenthEnd
      // at -1, so this block is skipped and null is returned.
      if(lenthEnd >= lenthStart) {
        val sourceLenthStartValue = source.get(lenthStart)

        if(ipAndPortValue == sourceLenthStartValue.ipAndPortValue ) {
          return  sourceLenthStartValue
        }
        val sourceLenthEndValue = source.get(lenthEnd)

        if(ipAndPortValue == sourceLenthEndValue.ipAndPortValue ){
          return  sourceLenthEndValue
        }
        return null
      }
    }
    return null
  }

  /**
   * Slot 0 holds the limit and slot 1 the current count. Slot 2 is never written and stays 0.
   * Without a relationNum entry the result is null.
   */
  def findUnknowAppRelationInfo(source:HashMap[String, unknowAppRelationMessage]): Array[Int] = {
    val relation = new Array[Int](3)
    val currentNum = source.get("relationNum");
    if(currentNum.nonEmpty) {
      relation(0) = currentNum.get.limitValue
      relation(1) = currentNum.get.currentValue
      return relation
    }

    return null
  }

  /**
   * True if any loaded range contains the destination address, whatever its vpn. The scan is
   * linear over the map.
   */
  def findUnknowAppIpRange(dstIp:String,dstPort: Integer, source:HashMap[String, unknowAppIpRangeMessage]): Boolean = {
    if(source == null || dstIp == null){
      return false
    }
    val ipLong = CommonUtil.ip2Long(dstIp.split("\\."))
    for(f <- source) {
      if(ipLong <= f._2.ipEnd && ipLong >= f._2.ipStart) {
        return true
      }
    }
    return false
  }

  /**
   * Also requires vpnChannel to equal the stored vpn exactly. Ranges loaded with a null vpn hold
   * an empty string and match only an empty vpnChannel.
   */
  def findUnknowAppIpRangeForVpn(dstIp:String,dstPort: Integer, vpnChannel:String,source:HashMap[String, unknowAppIpRangeMessage]): Boolean = {
    if(source == null || dstIp == null){
      return false
    }
    val ipLong = CommonUtil.ip2Long(dstIp.split("\\."))
    for(f <- source) {
      if(ipLong <= f._2.ipEnd && ipLong >= f._2.ipStart && vpnChannel == f._2.vpn) {
        return true
      }
    }
    return false
  }

  /**
   * Manual check. It loads the intranet table ordered by ip_start ascending, prints the bucket
   * index that find(ip, Array) would use, and prints ip2Long for sample addresses. The connection
   * comes from the config file given as the one argument (db.url, db.user, db.password).
   */
  def main(args: Array[String]): Unit = {
    val conf = PropertiesUtils.loadConf(args(0))
    val url = conf.getProperty(PropertiesUtils.DB_URL)
    val user = conf.getProperty(PropertiesUtils.DB_USER)
    val passwd = conf.getProperty(PropertiesUtils.DB_PASSWD)
    val sql = "select * from test.intranet_ip " +
      "order by test.intranet_ip.ip_start asc,test.intranet_ip.ip_end desc"

    val db = new DBUtils(url, user, passwd).init()
    val intranetIps = db.generate(sql)

    db.close()

    val sampleIp = "203.0.113.3"

    // Converting to Int makes addresses above 2147483647 negative. The 0xffff mask on the next
    // line still keeps exactly bits 8 to 23, so the printed bucket equals the one find computes
    // from the Long.
    val ipAsInt = CommonUtil.ip2Long(sampleIp.split("\\.")).toInt
    println("k..." + ipAsInt)

    val bucket = (ipAsInt >> 8) & 0xffff
    println("k1..." + bucket)

    println(DBUtils.findExtraInfo(sampleIp, intranetIps))

    val ips = Seq("192.168.0.1", "192.168.3.254", "192.168.0.3", "192.168.2.5")
    for (ip <- ips) {
      print(ip)
      print(":")
      println(CommonUtil.ip2Long(ip.split("\\.")))
    }
  }
}

/**
 * Holds one connection and one statement that every read method reuses. init must run before any
 * read, and close releases both. On the shared statement a new query closes the previous result
 * set, so each method reads its rows fully before returning.
 */
class DBUtils(url: String, user: String, passwd: String) {
  /**
   * Both fields stay null until init succeeds. close checks for null, so it can follow a failed or
   * skipped init.
   */
  var conn: Connection = _
  var stmt: java.sql.Statement = _
  def init(): DBUtils = {
    try {
      conn = DriverManager.getConnection(url, user, passwd)
      // The statement is scrollable and read-only, but every method here only moves forward with
      // next.
      stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)
      this
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
   * Columns 1 to 11 map in order onto IntranetIP. Rows are keyed by start-end, so two rows with
   * the same bounds keep only the later one. Any failure, including a wrong column type, is
   * wrapped in ITOAFlinkStreamingDBException.
   */
  def generate(sql: String): HashMap[String, IntranetIP] = {
    val extInfos = new HashMap[String, IntranetIP]()
    try {
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val ipInfo = IntranetIP(rs.getString(1), rs.getLong(2),
          rs.getLong(3), rs.getString(4),
          rs.getString(5), rs.getString(6),
          rs.getInt(7), rs.getString(8),
          rs.getString(9), rs.getInt(10),
          rs.getString(11))
        val ipStart = ipInfo.ipStart
        val ipEnd = ipInfo.ipEnd
        extInfos.put(ipStart + "-" + ipEnd, ipInfo)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载host_ip
    * @param sqlHostIpMessage 查询语句
    * @return
    */
  def readHostIp(sqlHostIpMessage: String): HashMap[String, String] = {
    val extInfos = new HashMap[String, String]()
    try {
      val sqlHostIp = stmt.executeQuery(sqlHostIpMessage)
      while (sqlHostIp .next()) {
        // The key is columns 1 and 2 joined without a separator, matching
        // findCollectorNetworkAssetIp's hostIp plus linkName.
        var key = ""
        val relationKey = sqlHostIp.getString(1)
        val appKey = sqlHostIp.getString(2)
        key = relationKey + appKey
        var value = ""
        // Scala's != compares string contents, so both SQL null and an empty string are stored as
        // the empty value.
        if(sqlHostIp.getString(3)!= null && sqlHostIp.getString(3)!= "") {
          value = sqlHostIp.getString(3)
        } else {
          value = ""
        }
        extInfos.put(key, value)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载vpn_flag
    * @param sqlRecogVpnFlagMessage 查询语句
    * @return
    */
  def readVpnFlag(sqlRecogVpnFlagMessage: String): HashMap[String, Integer] = {
    // getInt returns 0 for SQL NULL, so a row with a null value sets its setting to 0. For
    // ndp.net.vpn.type, 0 means no VPN recognition.
    val extInfos = new HashMap[String, Integer]()
    try {
      val sqlRecogVpnFlag = stmt.executeQuery(sqlRecogVpnFlagMessage)
      while (sqlRecogVpnFlag.next()) {
        val key = sqlRecogVpnFlag.getString(1)
        val value = sqlRecogVpnFlag.getInt(2)
        extInfos.put(key, value)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载vpn虚拟通道信息
    * @param sqlVpnVirtualChannelMessage 查询语句
    * @return
    */
  def readVpnVirtualChannel(sqlVpnVirtualChannelMessage: String): ArrayList[vpnVirtualChannelMessage] = {
    // Column 2 is the VPN name, 3 the source range text, 4 the destination range text and 5 the
    // channel name. Column 1 is not read.
    val extInfos = new ArrayList[vpnVirtualChannelMessage]()
    try {
      val sqlVpnVirtualChannel = stmt.executeQuery(sqlVpnVirtualChannelMessage)
      var count = 0
      while (sqlVpnVirtualChannel.next()) {
        // This first object only carries the source range text for the null check. Rows with no
        // source range add nothing.
        val channelMessage = new vpnVirtualChannelMessage(0,0,sqlVpnVirtualChannel.getString(3),sqlVpnVirtualChannel.getString(2),sqlVpnVirtualChannel.getString(4),0,0,sqlVpnVirtualChannel.getString(5))
        if(channelMessage.srcIpRange != null) {
          val ipPort = channelMessage.srcIpRange
          val ipPortArray = ipPort.split(",", 0)
          // Every comma-separated source part gets its own entry with that part's bounds, while
          // keeping the full source and destination texts.
          ipPortArray.foreach { f =>
            var ipStart = 0l
            var ipEnd = 0l
            var portStart = 0L
            var portEnd = 0L
            if(f.indexOf(":") != -1){
              val ipPart = f.split(":", 0)(0)
              val portPart = f.split(":", 0)(1)

              //ip
              if(ipPart.indexOf("-")!= -1) {
                ipStart = CommonUtil.ip2Long(ipPart.split("-", 0)(0).split("\\."))
                ipEnd = CommonUtil.ip2Long(ipPart.split("-", 0)(1).split("\\."))
              }else if(ipPart.indexOf("/")!= -1){
                val convertIp = IpRangeExchange.ipRangeToLong(ipPart)
                ipStart = convertIp.get(0)
                ipEnd = convertIp.get(1)
              }else {
                ipStart = CommonUtil.ip2Long(ipPart.split("\\."))
                ipEnd = CommonUtil.ip2Long(ipPart.split("\\."))
              }

              //port
              if(portPart.indexOf("-")!= -1) {
                portStart = portPart.split("-", 0)(0).toLong
                portEnd = portPart.split("-", 0)(1).toLong
              }else if(portPart.indexOf("-") == -1){
                portStart = portPart.toLong
                portEnd = portPart.toLong

                if(65536L == portStart) {
                  portStart = 0L
                  portEnd = 65536L
                }
              }
            }else if(f.indexOf(":") == -1){
              //ip
              portStart = 0L
              portEnd = 65536L
              if(f.indexOf("-")!= -1) {
                ipStart = CommonUtil.ip2Long(f.split("-", 0)(0).split("\\."))
                ipEnd = CommonUtil.ip2Long(f.split("-", 0)(1).split("\\."))
              } else if(f.indexOf("/")!= -1){
                val convertIp = IpRangeExchange.ipRangeToLong(f)
                ipStart = convertIp.get(0)
                ipEnd = convertIp.get(1)
              } else {
                ipStart = CommonUtil.ip2Long(f.split("\\."))
                ipEnd = CommonUtil.ip2Long(f.split("\\."))
              }
            }

            val ipRangeResult = new vpnVirtualChannelMessage(ipStart,ipEnd,sqlVpnVirtualChannel.getString(3),sqlVpnVirtualChannel.getString(2),sqlVpnVirtualChannel.getString(4),0,0,sqlVpnVirtualChannel.getString(5))
            // count always equals the current size, so inserting at count appends.
            extInfos.add(count,ipRangeResult)
            count = count + 1
          }
        }
      }
      // Sorting after all rows are read gives the descending srcIpStart order that
      // binaryChopSearchForVirtualChannel needs.
      Collections.sort(extInfos)
      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载labelinfo
    * @param sqlLabelVpnMessage 查询语句
    * @return
    */
  def readLabelVpn(sqlLabelVpnMessage: String): HashMap[String, labelVpnMessage] = {
    // Columns 2 and 3 (collector asset IP and labels) form the key, and column 4 is the VPN name.
    // Rows with the same pair keep the later VPN.
    val extInfos = new HashMap[String, labelVpnMessage]()
    try {
      val sqlLabelVpn = stmt.executeQuery(sqlLabelVpnMessage)
      while (sqlLabelVpn.next()) {
        val key = sqlLabelVpn.getString(2) + sqlLabelVpn.getString(3)
        val labelVpn = labelVpnMessage(sqlLabelVpn.getString(2),sqlLabelVpn.getString(3),sqlLabelVpn.getString(4))
        extInfos.put(key, labelVpn)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载IP范围与vpn的对应关系
    * @param sqlIpRangeMessage 查询语句
    * @return
    */
  def readIpRangeVpn(sqlIpRangeMessage: String): ArrayList[ipRangeVpnMessage] = {
    // Column 2 is the range text and column 3 the VPN name. Rows with a null range are skipped,
    // and each comma part yields one sorted entry.
    val extInfos = new ArrayList[ipRangeVpnMessage]()
    try {
      val sqlIpRange = stmt.executeQuery(sqlIpRangeMessage)
      var count = 0
      while (sqlIpRange.next()) {
        val rangeMessage = new ipRangeVpnMessage(0l,0l,sqlIpRange.getString(2),sqlIpRange.getString(3))
        if(rangeMessage.ipRange != null) {
          val ipPort = rangeMessage.ipRange
          val ipPortArray = ipPort.split(",", 0)
          ipPortArray.foreach { f =>
            var ipStart = 0l
            var ipEnd = 0l
            var portStart = 0L
            var portEnd = 0L
            if(f.indexOf(":") != -1){
              val ipPart = f.split(":", 0)(0)
              val portPart = f.split(":", 0)(1)

              //ip
              if(ipPart.indexOf("-")!= -1) {
                ipStart = CommonUtil.ip2Long(ipPart.split("-", 0)(0).split("\\."))
                ipEnd = CommonUtil.ip2Long(ipPart.split("-", 0)(1).split("\\."))
              }else if(ipPart.indexOf("/")!= -1){
                val convertIp = IpRangeExchange.ipRangeToLong(ipPart)
                ipStart = convertIp.get(0)
                ipEnd = convertIp.get(1)
              }else {
                ipStart = CommonUtil.ip2Long(ipPart.split("\\."))
                ipEnd = CommonUtil.ip2Long(ipPart.split("\\."))
              }

              //port
              if(portPart.indexOf("-")!= -1) {
                portStart = portPart.split("-", 0)(0).toLong
                portEnd = portPart.split("-", 0)(1).toLong
              }else if(portPart.indexOf("-") == -1){
                portStart = portPart.toLong
                portEnd = portPart.toLong

                if(65536L == portStart) {
                  portStart = 0L
                  portEnd = 65536L
                }
              }
            }else if(f.indexOf(":") == -1){
              //ip
              portStart = 0L
              portEnd = 65536L
              if(f.indexOf("-")!= -1) {
                ipStart = CommonUtil.ip2Long(f.split("-", 0)(0).split("\\."))
                ipEnd = CommonUtil.ip2Long(f.split("-", 0)(1).split("\\."))
              } else if(f.indexOf("/")!= -1){
                val convertIp = IpRangeExchange.ipRangeToLong(f)
                ipStart = convertIp.get(0)
                ipEnd = convertIp.get(1)
              } else {
                ipStart = CommonUtil.ip2Long(f.split("\\."))
                ipEnd = CommonUtil.ip2Long(f.split("\\."))
              }
            }

            val ipRangeResult = new ipRangeVpnMessage(ipStart,ipEnd,sqlIpRange.getString(2),sqlIpRange.getString(3))
            extInfos.add(count,ipRangeResult)
            count = count + 1
          }
        }
      }
      Collections.sort(extInfos)
      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载未知应用信息
    * @param sqlAppMessage 查询未知应用的SQL
    * @return
    */
  def readUnknowApp(sqlAppMessage: String): ArrayList[unknowAppMessage] = {
    // Columns 1 to 13 fill the descriptive fields, and column 4 is the ip:port list. Only parts
    // containing a colon produce entries. A part without a port is skipped.
    val extInfos = new ArrayList[unknowAppMessage]()
    try {
      val sqlApp = stmt.executeQuery(sqlAppMessage)
      var count = 0
      while (sqlApp.next()) {
        val unknowAppMessageOrigin = unknowAppMessage(sqlApp.getString(1), sqlApp.getString(2),
          sqlApp.getString(3), sqlApp.getString(4),
          sqlApp.getString(5), sqlApp.getString(6),
          sqlApp.getString(7), sqlApp.getString(8),
          sqlApp.getString(9), sqlApp.getString(10),
          sqlApp.getInt(11), sqlApp.getString(12),
          sqlApp.getString(13), 0)
        if(unknowAppMessageOrigin.ipPortList != null){
          val ipPort = unknowAppMessageOrigin.ipPortList
          val ipPortArray = ipPort.split(",", 0)
          ipPortArray.foreach { a =>
            if(a.indexOf(":") != -1){
              val ip = CommonUtil.ip2Long(a.split(":", 0)(0).split("\\."))
              val port = a.split(":", 0)(1).toLong
              // The address moves up 16 bits and the port fills the low 16. For example, address
              // value 1 with port 443 gives 65536 + 443 = 65979, the same packing
              // findUnknowAppInfo uses.
              val ipAndPortValue = (ip << 16) + port
              val unknowAppMessageResult = unknowAppMessage(sqlApp.getString(1), sqlApp.getString(2),
                sqlApp.getString(3), sqlApp.getString(4),
                sqlApp.getString(5), sqlApp.getString(6),
                sqlApp.getString(7), sqlApp.getString(8),
                sqlApp.getString(9), sqlApp.getString(10),
                sqlApp.getInt(11), sqlApp.getString(12),
                sqlApp.getString(13), ipAndPortValue)
              extInfos.add(count,unknowAppMessageResult)
              count = count + 1
            }
          }
        }
      }
      Collections.sort(extInfos)
      extInfos

    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载未知应用的内外网
    * @param sqlAppMessage 查询未知应用内外网范围的SQL
    * @return
    */
  def readUnknowAppIpRange(sqlAppMessage: String): HashMap[String,unknowAppIpRangeMessage] = {
    // Column 1 is the start, column 2 the end and column 3 the VPN. getLong returns 0 for a SQL
    // NULL bound.
    val extInfos = new HashMap[String,unknowAppIpRangeMessage]()
    try {
      val sqlApp = stmt.executeQuery(sqlAppMessage)
      while (sqlApp.next()) {
        var vpn = sqlApp.getString(3)
        if(vpn == null){
          vpn = ""
        }
        val ipRangeMessage = unknowAppIpRangeMessage(sqlApp.getLong(1),sqlApp.getLong(2),vpn)

        // Rows with identical start, end and VPN collapse into one entry. The same range with
        // different VPNs stays separate.
        val key = ipRangeMessage.ipStart+":"+ipRangeMessage.ipEnd + ":" + ipRangeMessage.vpn
        extInfos.put(key,ipRangeMessage)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 加载应用上限数量信息
    * @param sqlAppMessage 查询未知应用关系的SQL
    * @return
    */
  def readUnknowAppRelation(sqlAppMessage: String): HashMap[String,unknowAppRelationMessage]= {
    // Every row overwrites the single relationNum key, so with several rows only the last one read
    // survives.
    val extInfos = new HashMap[String,unknowAppRelationMessage]()
    try {
      val sqlApp = stmt.executeQuery(sqlAppMessage)
      while (sqlApp.next()) {
        val relationMessage = unknowAppRelationMessage(sqlApp.getInt(1),sqlApp.getInt(2))
        val key = "relationNum"
        extInfos.put(key,relationMessage)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
   * Keeps every row in result order, with no keying, so duplicate or overlapping ranges all
   * remain.
   */
  def generateForUserGroup(sql: String): ArrayList[IntranetIP] = {
    val extInfos = new ArrayList[IntranetIP]()
    var count = 0
    try {
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val ipInfo = IntranetIP(rs.getString(1), rs.getLong(2),
          rs.getLong(3), rs.getString(4),
          rs.getString(5), rs.getString(6),
          rs.getInt(7), rs.getString(8),
          rs.getString(9), rs.getInt(10),
          rs.getString(11))

        extInfos.add(count, ipInfo)
        count = count +1
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
   * Keys are start-end, or start-end-vpn when column 5 is neither empty nor the text null.
   * Example: start 100, end 200 and VPN a give 100-200-a, which findUserVpn splits back into three
   * parts.
   */
  def generateUser(sql: String): HashMap[String, LimitedUser] = {
    val extInfos = new HashMap[String, LimitedUser]()
    try {
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val user = LimitedUser(rs.getString(1), rs.getString(2),
          rs.getLong(3), rs.getLong(4), rs.getString(5))
        val ipStart = user.ipStart
        val ipEnd = user.ipEnd
        val vpnKey = user.virtualChannel
        var key = ""
        if(!user.virtualChannel.equals("") && !user.virtualChannel.equals("null")) {
          //根据IP和VPN判断
          key = ipStart + "-" + ipEnd + "-" + vpnKey
        } else {
          key = ipStart + "-" + ipEnd
        }
        extInfos.put(key, user)
      }

      extInfos
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  def generateUserManager(sql: String): HashMap[String, UserManager] = {
    val extInfos = new HashMap[String, UserManager]()
    try {
      val rs = stmt.executeQuery(sql)
      var key: String = ""
      while (rs.next()) {
        // getDate yields a java.sql.Date, a java.util.Date subtype carrying the date part. getInt
        // in column 13 widens to the Long isImportant field.
        val userManager = UserManager(
          rs.getLong(1),
          rs.getDouble(2),
          rs.getDouble(3),
          rs.getString(4),
          rs.getString(5),
          rs.getString(6),
          rs.getString(7),
          rs.getString(8),
          rs.getString(9),
          rs.getString(10),
          rs.getString(11),
          rs.getDate(12),
          rs.getInt(13),
          rs.getString(14),
          rs.getString(15)
        )
        // Keys are the numeric address, or the address, a dash and the channel when a channel is
        // set. Two rows with the same key keep the later one.
        if(!userManager.virtualChannel.equals("") && !userManager.virtualChannel.equals("null")) {
          key = userManager.userIp + "-" + userManager.virtualChannel
        } else {
          key = userManager.userIp.toString
        }

        extInfos.put(key, userManager)
      }
      extInfos
    } catch {
      case e: Exception =>
        throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 读取拓扑链路信息
    * @param sql 查询拓扑链路信息sql
    * @return
    */
  def readTopoLink(sql: String):HashMap[String,TopoLink] = {
    val result = new HashMap[String,TopoLink]()
    try{
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val topoLink = TopoLink(rs.getString(1), rs.getString(2),
          rs.getLong(3), rs.getString(4),
          rs.getLong(5), rs.getString(6),
          rs.getString(7))
        // Links with -1 as either interface index are left out. Each kept link is stored under
        // both endpoint keys, so a lookup from either side finds the same TopoLink.
        if(topoLink.ifIndex1 != -1 && topoLink.ifIndex2 != -1) {
          val key1 = topoLink.assetId1 + "_" + topoLink.ifIndex1
          val key2 = topoLink.assetId2 + "_" + topoLink.ifIndex2
          result.put(key1,topoLink)
          result.put(key2,topoLink)
        }
      }
      result
    }catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 读取资产信息
    * @param sql 查询资产信息sql
    * @return
    */
  def readAssetInfo(sql: String):List[AssetInfo] = {
    // Builds the list in result order with a buffer and returns an immutable copy.
    val result = new ListBuffer[AssetInfo]()
    try{
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val assetInfo = AssetInfo(rs.getString(1),
          rs.getString(2), rs.getString(3))
        result += assetInfo
      }
      result.toList
    }catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }
  /**
    * 读取接口信息
    * @param sql 查询接口信息sql
    * @return
    */
  def readInterface(sql: String):List[Interface] = {
    // Returns every interface row in order. Callers that need an index lookup use readInterfaceMap
    // instead.
    val result = new ListBuffer[Interface]()
    try{
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val interfaceInfo = Interface(rs.getString(1),
          rs.getInt(2), rs.getInt(3))
        result += interfaceInfo

      }
      result.toList
    }catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
    * 读取接口信息
    * @param sql 查询接口信息sql
    * @return
    */
  def readInterfaceMap(sql: String): HashMap[String,Integer] = {
    val result = new HashMap[String, Integer]()
    try{
      val rs = stmt.executeQuery(sql)
      while (rs.next()) {
        val interfaceInfo = Interface(rs.getString(1),
          rs.getInt(2), rs.getInt(3))
        val name = interfaceInfo.assetIp + "." +  interfaceInfo.ifFlowIndex
        result.put(name, interfaceInfo.ifIndex)
      }
      result
    }catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }

  /**
   * Closes the statement before its connection. Either field may still be null when init never ran
   * or failed.
   */
  def close(): Unit = {
    try {
      if (stmt != null) {
        stmt.close()
      }

      if (conn != null) {
        conn.close()
      }
    } catch {
      case e: Exception => throw new ITOAFlinkStreamingDBException(e.getMessage, e)
    }
  }
}
