package com.h3c.common

/**
  * Exception when config's file not founded
  *
  */
class ITOAFlinkStreamingConfigFileException(message:String,ex:Exception) extends ITOAFlinkStreamingException(message,ex){

}
