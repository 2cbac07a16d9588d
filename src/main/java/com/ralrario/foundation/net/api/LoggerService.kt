/*
 * An empty interface; it declares no requests or other members.
 */
package com.ralrario.foundation.net.api

interface LoggerService
