/*
 * json4s default formats, but dates use one fixed pattern.
 */
package com.h3c.common

import org.json4s.DefaultFormats;
import java.text.SimpleDateFormat

object Json4sFormat extends DefaultFormats {
  
  /**
   * Builds a new formatter on every call, so no SimpleDateFormat instance is shared.
   */
  override protected def dateFormatter: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  
}
