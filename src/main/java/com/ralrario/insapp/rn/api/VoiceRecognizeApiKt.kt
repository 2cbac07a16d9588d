/*
 * Holds the request code and log tag that VoiceRecognizeApi uses.
 */
@file:JvmName("VoiceRecognizeApiKt")

package com.ralrario.insapp.rn.api

internal const val PERMISSION_REQUEST = 1001

internal val TAG = "【语音识别】"
