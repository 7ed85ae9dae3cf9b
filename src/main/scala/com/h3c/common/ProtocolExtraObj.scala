/*
 * Pairs a port with a priority and protocol name, printed as comma-separated values.
 */
package com.h3c.common

case class ProtocolExtraObj(port: Int, priority: Int, protocol: String) {
  override def toString() =  s"$port,$priority,$protocol"
}
