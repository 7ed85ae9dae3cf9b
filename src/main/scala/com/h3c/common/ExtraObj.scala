/*
 * Holds one IP-range record with its port, application, location, department and usage details;
 * toString joins all eleven fields with commas, in declaration order.
 */
package com.h3c.common

case class ExtraObj(ipRange:String, port:String, extraAppName:String, extraAppArea:String, extraProvince:String, extraUsingDept:String, extraCity:String, extraUsing:String, ipType:Int, var isImportant:Long, extraUnit:String) {
  override def toString: String = {
    s"$ipRange,$port,$extraAppName,$extraAppArea,$extraProvince,$extraUsingDept,$extraCity,$extraUsing,$ipType,$isImportant,$extraUnit"
  }
}
