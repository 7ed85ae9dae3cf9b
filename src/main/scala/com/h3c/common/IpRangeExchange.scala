package com.h3c.common

import java.util

object IpRangeExchange {

  /**
    * "a.b.c.d/len" to the first and last address of that block, e.g. "10.0.0.0/24" gives
    * [167772160, 167772415].
    */
  def ipRangeToLong(ipRange: String): util.List[java.lang.Long] = {
    val parts = ipRange.trim.split("/")
    val ip = CommonUtil.ip2Long(parts(0).split("\\."))
    val hostBits = (1L << (32 - parts(1).trim.toInt)) - 1
    val start = ip & ~hostBits & 0xffffffffL
    util.Arrays.asList[java.lang.Long](start, start + hostBits)
  }
}
