package com.h3c.common

import java.text.SimpleDateFormat

import org.json4s._

object DateFormat {
  // Default json4s formats, with dates written and read as "yyyy-MM-dd HH:mm:ss.SSS"
  implicit val formats: Formats = new DefaultFormats {
    // A def builds a fresh formatter per call, since SimpleDateFormat isn't thread-safe; it uses
    // the JVM default zone.
    override def dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
  }
}
