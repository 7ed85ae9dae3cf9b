/*
 * Holds per-province application thresholds and counts, printed as comma-separated fields in
 * declaration order.
 */
package com.h3c.common

case class AppDetectObj(appProvince: String, appName: String, thresholdMs: Int, dropTimes: Int, anormalTimes: Int) {
  override def toString() = s"$appProvince,$appName,$thresholdMs,$dropTimes,$anormalTimes"
}
