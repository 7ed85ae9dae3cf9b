/*
 * Holds one external application record and renders all fourteen fields, in declaration order, as
 * one comma-separated line.
 */
package com.h3c.common

/**
 * Only isImportant is a var, so it alone can be reassigned after construction.
 */
case class ExtraAppObj(ipRange:String,
                       port:Integer,
                       extraAppName:String,
                       extraShortName:String,
                       extraGroupName:String,
                       extraProvince:String,
                       extraCity:String,
                       extraUnit:String,
                       url:String,
                       var isImportant:Long,
                       extraLabel:String,
                       extraAreaName: String,
                       id: String,
                       define: Int ) {

  /**
   * A null port throws NullPointerException here.
   */
  override def toString(): String = {
    // Values are joined without quoting, so a comma inside any string field shifts later columns,
    // and a null string field prints as "null".
    s"$ipRange,${port.toString},$extraAppName,$extraShortName,$extraGroupName,$extraProvince,$extraCity," +
      s"$extraUnit,$url,${isImportant.toString},$extraLabel,$extraAreaName,$id,$define"
  }
}
