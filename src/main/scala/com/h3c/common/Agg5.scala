/*
 * Case class of five flow fields, compared and hashed by all five values.
 */
package com.h3c.common

case class Agg5(srcAdd: String, destAdd: String,
                host: String, destPort: Int,
                protocolNum: String) {
}
