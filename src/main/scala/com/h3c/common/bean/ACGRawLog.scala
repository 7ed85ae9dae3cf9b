/*
 * A mutable record for one raw connection log entry, holding its time, endpoints, application
 * name, traffic byte counts, delays and connection state. It implements Product by hand so generic
 * code can read its fields by position, and Serializable so instances can be sent between
 * processes. The no-argument constructor sets every field to null or zero, so an empty instance
 * can be created and filled through the var setters.
 */
package com.h3c.common.bean

import java.sql.Timestamp

/**
 * 原始日志
 *
 */
class ACGRawLog(
                 var logTime: Timestamp, //eventTime 时间:精确到毫秒
                 var logType: String, //ACGIPV4 TCP/UDP、 ACGURL HTTP、ACGAPP ALLPROTO
                 var srcIp: String, //终端IP
                 var dstIp: String, //远端IP
                 var srcPort: Int,
                 var dstPort: Int,
                 var appName: String, //HTTP访问的应用
                 var upBit: Long, //上行流量 byte数
                 var downBit: Long, //下行流量 byte数
                 var delayNet: Long, //网络时延 : 本端到服务器端的网络时延；单位ms。
                 var delayApp: Long, //应用时延 : 用于流分析流表中，tcp三次握手之后syn+ack到业务响应报文的时延；单位ms
                 var createTime: Long, //ACG建表时间 单位:ms
                 var startTime: Long, //开始时间 单位:ms; 如果日志当前状态=新建，改值为0或者和产生时间一致。
                 var endTime: Long, //结束时间 单位:ms; 如果日志当前状态=新建，改值为0
                 var connType: Int, //日志状态:0-新建; 1-变化; 2-老化
                 var protonum: Int,
                 var connStatus: Int
               ) extends Product with Serializable {

  def this() {
    this(null, null, null, null, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
  }

  /**
   * Only the runtime type is checked; equals is not overridden, so two logs with identical fields
   * still compare by reference.
   */
  def canEqual(that: Any): Boolean = that.isInstanceOf[ACGRawLog]

  /**
   * Must equal the number of cases in productElement (0 to 16); adding a field means updating
   * both.
   */
  def productArity: Int = 17

  /**
   * Indices follow constructor order, e.g. 7 returns upBit and 14 returns connType; any index
   * outside 0 to 16 throws a MatchError.
   */
  def productElement(idx: Int): Any = idx match {
    case 0 => logTime
    case 1 => logType
    case 2 => srcIp
    case 3 => dstIp
    case 4 => srcPort
    case 5 => dstPort
    case 6 => appName
    case 7 => upBit
    case 8 => downBit
    case 9 => delayNet
    case 10 => delayApp
    case 11 => createTime
    case 12 => startTime
    case 13 => endTime
    case 14 => connType
    case 15 => protonum
    case 16 => connStatus
  }

  override def toString(): String =
    s"ACGRawLog(logTime=$logTime, logType=$logType, srcIp=$srcIp, dstIp=$dstIp, srcPort=$srcPort, dstPort=$dstPort, appName=$appName, upBit=$upBit, downBit=$downBit, delayNet=$delayNet, delayApp=$delayApp, createTime=$createTime, startTime=$startTime, endTime=$endTime, connType=$connType, protonum=$protonum, connStatus=$connStatus)"
}
