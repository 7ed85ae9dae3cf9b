/*
 * Base exception pairing a message with its cause; the config-file exception extends it.
 */
package com.h3c.common

class ITOAFlinkStreamingException(message:String,ex:Exception) extends Exception(message,ex){
}
