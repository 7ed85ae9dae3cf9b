/*
 * Base for applications that loads a default property map, lets the subclass's dealWithArgs
 * overwrite entries from command-line arguments, then logs each entry and returns the map.
 */
package com.h3c

import com.h3c.common.{ITOALogging, PropertiesUtils}

import scala.collection.mutable

/**
  * APP类的超类，加载了初始化所需的配置文件，并要实现传入的参数对配置文件进行覆盖
  */
abstract class AppCommon extends Serializable with ITOALogging{

  def loadConf(args: Array[String]): mutable.Map[String, String] = {
    val result  = PropertiesUtils.defaultConf
    // The subclass changes result directly, so the log below shows the values after the arguments
    // are applied.
    dealWithArgs(args, result)
    logInfo("------------------------------------------args  start------------------------------------------")
    result.foreach(kv => logInfo(s"${kv._1}  :  ${kv._2}"))
    logInfo("------------------------------------------args  end------------------------------------------")
    result
  }

  def dealWithArgs(args: Array[String], conf: mutable.Map[String, String]): Unit

}
