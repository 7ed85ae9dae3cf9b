package com.h3c.common.exception

/**
  * ITOA 异常
  *
  * @param message 异常消息
  * @param ex      异常
  */
class ITOAException(message: String, ex: Exception) extends Exception(message, ex) {}
