package com.h3c.common

object CommonUtil {

  /**
    * ip to long
    * @param ipAddress 1.1.1.1 -> [1, 1, 1, 1]; anything but four parts gives 0
    */
  def ip2Long(ipAddress: Array[String]): Long = {
    if (ipAddress == null || ipAddress.length != 4) {
      return 0L
    }
    var result = 0L
    for (i <- 0 until 4) {
      result |= ipAddress(i).toLong << ((3 - i) * 8)
    }
    result
  }
}
