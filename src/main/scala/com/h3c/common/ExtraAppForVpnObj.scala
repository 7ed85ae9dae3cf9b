/*
 * Holds one application record of sixteen fields and renders it as a single comma-joined line.
 */
package com.h3c.common

/**
 * Only isImportant is a var, so it can change after construction, and case-class equality and
 * hashing use its current value.
 */
case class ExtraAppForVpnObj(ipRange: String, port: Integer, extraAppName: String, extraShortName: String, extraGroupName: String, extraProvince: String, extraCity: String, extraUnit: String, url: String, var isImportant: Long, extraLabel: String, extraAreaName: String, id: String, define: Int, userVirtualChannel: String, appVirtualChannel: String) {

  override def toString = {
    // Fields are joined in declaration order without quoting; a null port throws on toString,
    // while other null strings appear as "null".
    ipRange + "," + port.toString + "," + extraAppName + "," + extraShortName + "," + extraGroupName + "," + extraProvince + "," + extraCity + "," + extraUnit + "," + url + "," + isImportant.toString + "," + extraLabel + "," + extraAreaName + "," + id + "," + define.toString + "," + userVirtualChannel + "," + appVirtualChannel
  }
}
