/*
 * Seven-field flow record that can be rendered as a pipe-joined line or as a mutable map.
 */
package com.h3c.common

import scala.collection.mutable

case class Agg7(srcAdd: String, destAdd: String, host : String, destPort : Int ,
                protocolNum: String, appGroupProtocol: String, appProtocol: String ) {


  /**
   * The field order differs from the constructor: protocolNum comes before host and destPort comes
   * last, e.g. a|b|6|h|g|p|80.
   */
  override def toString(): String = {
    srcAdd + "|" + destAdd + "|" + protocolNum + "|" + host + "|" +
      appGroupProtocol + "|" + appProtocol + "|" + destPort;
  }

  /**
   * The keys rename srcAdd and destAdd to srcAddress and destAddress, and destPort stays an Int.
   */
  def toMap(): mutable.Map[String, Any] ={
    mutable.Map("srcAddress" -> srcAdd, "destAddress" -> destAdd,
      "protocolNum" -> protocolNum,
      "host" -> host,
      "appGroupProtocol" -> appGroupProtocol,
    "appProtocol" -> appProtocol,
      "destPort" -> destPort)
  }
}
