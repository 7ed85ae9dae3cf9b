package com.h3c.common

import scala.collection.mutable

/**
  *
  * @param host 网元标识
  * @param appName 应用类型名称
  * @param userProvince 用户省份
  */
case class AggB(host:String,appName:String,userProvince:String){
  /**
   * Fields are joined by "|" with an empty slot after appName and a trailing "|", so
   * AggB("h1","web","GD") gives "h1|web||GD|".
   */
  override def toString(): String ={
    s"$host|$appName||$userProvince|"
  }
  def toMap(): mutable.Map[String,String] ={
    mutable.Map[String,String]("host"->host,"appName"->appName,"userProvince"->userProvince)
  }
}
