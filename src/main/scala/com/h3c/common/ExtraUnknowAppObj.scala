/*
 * Holds one application record in thirteen mutable fields and renders it as one comma-separated
 * line; as a case class, its equality, hashing and copy still cover url, which the text form
 * leaves out.
 */
package com.h3c.common

case class ExtraUnknowAppObj(var id:String,
                             var appName:String,
                             var shortName:String,
                             var ipPortList:String,
                             var protocol:String,
                             var province:String,
                             var city:String,
                             var description:String,
                             var unit:String,
                             var url:String,
                             var isImportant:Int,
                             var groupName:String,
                             var label:String
                            )
{
  // url is not part of the text form
  override def toString(): String = {
    // Values follow declaration order, so isImportant lands in the tenth of twelve columns, and a
    // null String field prints as the text null.
    this.id + "," +
      this.appName + "," +
      this.shortName + "," +
      this.ipPortList + "," +
      this.protocol + "," +
      this.province + "," +
      this.city + "," +
      this.description + "," +
      this.unit + "," +
      this.isImportant + "," +
      this.groupName + "," +
      this.label
  }
}
