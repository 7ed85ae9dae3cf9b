/*
 * Signals configuration file errors as an ITOAException carrying the cause.
 */
package com.h3c.common.exception

class ConfigFileException(message: String, ex: Exception) extends ITOAException(message, ex) {}
