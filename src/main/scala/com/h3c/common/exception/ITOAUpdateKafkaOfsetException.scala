package com.h3c.common.exception

/**
  * 更新kafka offset消息异常
  *
  * @param message 异常消息
  * @param ex      异常
  */
class ITOAUpdateKafkaOfsetException(message: String, ex: Exception) extends ITOAException(message, ex) {}
