/*
 * Declares an internal enum with four constants: DEFAULT, START, RECOGNIZE and STOP.
 */
package com.meldara.support.voice.recognize.impl

internal enum class SecurityEnum { DEFAULT, START, RECOGNIZE, STOP }
