package com.h3c.common

import net.sf.json.JSONObject

/**
  * JSON操作类
  *
  */
object JsonUtil {

  /**
    * 从字符串解析JSON
    *
    * @param source 字符串
    * @return JSONObject
    */
  def parse(source: String) = {

    if(!StringUtils.isEmpty(source)) {
      try {
        JSONObject.fromObject(source)
      } catch {
        // Any parse failure yields null, the same as empty input, so callers must null-check.
        case e: Exception => null
      }
    } else {
      null
    }
  }

  /**
    * 获取JSON值
    *
    * @param key 键
    * @param json JSONObject
    * @return 对应的值
    */
  def getDefaultValue(key: String, defaultValue: Any, json: JSONObject): Any = {
    // A key that exists returns its stored value, even when that value is JSON null.
    if (json == null || !json.has(key)) {
      defaultValue
    }
    else {
      json.get(key)
    }
  }

  /**
    * 从JSONObject中删除一个key
    *
    * @param key 需要删除的key
    * @param json jSONObject
    */
  def delPropertiesIfExist(key:String, json: JSONObject): Unit = {
    if (json != null)
      json.remove(key)
  }

  def addProperties(key:String, value: Any, json: JSONObject): Unit = {
    if (json != null)
      json.put(key,value)
  }

  /**
    * JSONObject中交换key1和key2的值
    */
  def exchangePropertiesValue(key1: String, key2: String ,json: JSONObject): Unit = {
    if (json != null) {
      val value1 = json.get(key1)
      val value2 = json.get(key2)

      // Both values are read before writing, so key1's value survives the swap.
      json.put(key1, value2)
      json.put(key2, value1)
    }
  }
}
