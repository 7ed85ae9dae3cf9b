package com.h3c.common.exception

/**
  * 数据存储意外的异常
  *
  * @param message 异常消息
  * @param ex      异常
  */
class ITOAStorageException(message: String, ex: Exception) extends ITOAException(message, ex) {}
