/*
 * Groups source, destination and protocol number; toString pipe-joins them with a trailing pipe.
 */
package com.h3c.common

case class Agg3(srcAdd: String, destAdd: String, protocolNum: String) {
  override def toString() = s"$srcAdd|$destAdd|$protocolNum|"
}
