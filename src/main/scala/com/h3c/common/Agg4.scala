/*
 * Holds a four-part aggregation key of source IP, destination IP, protocol number and host,
 * rendered as a pipe-delimited string or as a mutable map.
 */
package com.h3c.common

import scala.collection.mutable
/**
  * 4维聚合后的数据类型，IPv4出口带宽的数据类型：IP*IP*PRO*HOST:4维
  */
case class Agg4(srcAdd: String, // 源IP
                destAdd: String, // 目的IP
                protocolNum: String, // 协议号
                host: String // 日志来源，目的IP
                 ) {
  /**
   * Every field is followed by a pipe, so the result ends in one, e.g. "a|b|6|h|".
   */
  override def toString(): String = s"$srcAdd|$destAdd|$protocolNum|$host|"

  /**
    * 转成map类型
    */
  def toMap(): mutable.Map[String, String] = {
    mutable.Map(
      "srcAddress" -> srcAdd,
      "destAddress" -> destAdd,
      "protocolNum" -> protocolNum,
      "host" -> host)
  }
}
