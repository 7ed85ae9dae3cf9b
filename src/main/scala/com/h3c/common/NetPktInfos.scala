package com.h3c.common

import scala.collection.mutable

/**
  *
  * @param appName 应用类型名称
  * @param up 上行流量
  * @param down 下行流量
  * @param upPkts 上行包数量
  * @param downPkts 下行包数量
  * @param upRePkts 上行重传包数量
  * @param downRePkts 下行重传包数量
  */
case class NetPktInfos(appName:String, up:Long, down:Long, upPkts:Long, downPkts:Long, upRePkts:Long, downRePkts:Long){
  /**
   * Counters are stored as Long inside Any, so readers must cast them back. Each call builds a new
   * map.
   */
  def toMap():mutable.Map[String,Any]={
    mutable.Map[String,Any]("appName"->appName,"up"->up,"down"->down,"upPkts"->upPkts,"downPkts"->downPkts,"upRePkts"->upRePkts,"downRePkts"->downRePkts)
  }
}
