/*
 * Holds a host, app name, province and user IP key, rendered as a pipe-delimited string or a
 * mutable map.
 */
package com.h3c.common

import scala.collection.mutable

case class AggBWithUserIp(host:String,appName:String,userProvince:String,userIp:String){
  /**
   * Puts an empty field after appName and ends with a pipe, so ("h","a","p","i") gives
   * "h|a||p|i|".
   */
  override def toString(): String ={
    s"$host|$appName||$userProvince|$userIp|"
  }
  /**
   * Each call builds a new map, so a caller's changes never touch other callers' maps or this key.
   */
  def toMap(): mutable.Map[String,String] ={
    mutable.Map[String,String]("host"->host,"appName"->appName,"userProvince"->userProvince,"userIp"->userIp)
  }
}
