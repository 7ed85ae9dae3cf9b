/*
 * Source, destination and host, offered as pipe-joined text or a mutable map.
 */
package com.h3c.common

import scala.collection.mutable

case class AggA(srcAdd: String, destAdd: String, host: String) {
  /**
   * The doubled pipe leaves an empty field where Agg3 places protocolNum.
   */
  override def toString() = s"$srcAdd|$destAdd||$host|"

  def toMap() = {
    mutable.Map[String, String]("srcAddress" -> srcAdd, "destAddress" -> destAdd, "host" -> host)
  }
}
