package com.h3c.common.exception

/**
  * 与数据库存存取的异常
  *
  * @param message 异常消息
  * @param ex      异常
  */
class ITOADBException(message: String, ex: Exception) extends Exception(message, ex) {

}
