/*
 * Holds a six-part aggregation key: the four Agg4 fields plus application group and application
 * protocol, rendered as a pipe-delimited string or a mutable map.
 */
package com.h3c.common

import scala.collection.mutable

/**
  * 6维聚合后的数据类型，目的IP流量信息、IPv4入口带宽的数据类型：IP*IP*PRO*HOST*AGP*APP:6维
  */
case class Agg6(srcAdd: String, // 源IP
                destAdd: String, // 目的IP
                protocolNum: String, // 协议号
                host: String, // 日志来源，目的IP
                appGroupProtocol: String, // 应用协议类型
                appProtocol: String // 应用协议子类型
               ) {
  override def toString(): String = s"$srcAdd|$destAdd|$protocolNum|$host|$appGroupProtocol|$appProtocol|"

  /**
    * 转成map类型
    */
  def toMap(): mutable.Map[String, String] = {
    // The srcAdd and destAdd fields are stored under the keys srcAddress and destAddress; the
    // other four keys match their field names.
    mutable.Map(
      "srcAddress" -> srcAdd,
      "destAddress" -> destAdd,
      "protocolNum" -> protocolNum,
      "host" -> host,
      "appGroupProtocol" -> appGroupProtocol,
      "appProtocol" -> appProtocol
    )
  }

}
