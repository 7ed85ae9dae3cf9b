package com.h3c.common.bean

/**
  * 用户信息，按 "srcIp:srcPort" 存入 BroadcastConfig 的 configMap。
  */
case class ITOAUserInfo(srcIp: String, srcPort: Int, userId: String, userName: String, areaName: String)
