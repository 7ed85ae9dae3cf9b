/*
 * Emptiness checks for strings, where null counts as empty.
 */
package com.h3c.common

object StringUtils {

  /**
   * The null test comes first, so length() is never called on null.
   */
  def isEmpty(str: String): Boolean = {
    (str == null || str.length() == 0)
  }
  
  def isNotEmpty(str: String): Boolean = {
    ! isEmpty(str)
  }
  
}
