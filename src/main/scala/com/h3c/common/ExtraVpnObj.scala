/*
 * Holds a VPN flow record in seven mutable fields and prints them comma-separated in declaration
 * order, with destination before source in both the label and VPN-name pairs.
 */
package com.h3c.common

case class ExtraVpnObj(var collectorNetworkAssetIp:String,
                       var dstLabels:String,
                       var srcLabels:String,
                       var dstVpnName:String,
                       var srcVpnName:String,
                       var virtualChannelName:String,
                       var direction: Long
                      ) {
  override def toString(): String = {
    // The Long direction is written as its decimal digits, so a direction of 2 ends the line with
    // ",2".
    this.collectorNetworkAssetIp + "," +
      this.dstLabels + "," +
      this.srcLabels + "," +
      this.dstVpnName + "," +
      this.srcVpnName + "," +
      this.virtualChannelName + "," +
      this.direction.toString
  }
}
