/*
 * Wraps a message and cause; extends Exception, not ITOAFlinkStreamingException.
 */
package com.h3c.common

class ITOAFlinkStreamingDBException(message:String, ex:Exception) extends Exception(message, ex){
}
