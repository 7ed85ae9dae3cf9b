package com.h3c.common

import java.nio.charset.StandardCharsets

/**
  * CRC-64 (ECMA-182 polynomial, reflected, as in xz) of a text's UTF-8 bytes.
  */
object Crc64Util {

  private val Poly = 0xC96C5795D7870F42L

  private val table: Array[Long] = Array.tabulate(256) { n =>
    var crc = n.toLong
    for (_ <- 0 until 8) {
      crc = if ((crc & 1L) != 0) (crc >>> 1) ^ Poly else crc >>> 1
    }
    crc
  }

  def crc64(bytes: Array[Byte]): Long = {
    var crc = -1L
    for (b <- bytes) {
      crc = table(((crc ^ b) & 0xff).toInt) ^ (crc >>> 8)
    }
    ~crc
  }

  /**
    * The digest as 16 lower-case hex digits.
    */
  def crc64Hex(text: String): String = f"${crc64(text.getBytes(StandardCharsets.UTF_8))}%016x"
}
