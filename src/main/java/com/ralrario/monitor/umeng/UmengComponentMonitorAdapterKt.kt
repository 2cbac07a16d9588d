package com.ralrario.monitor.umeng

// 友盟appkey
const val appkey = "YOUR_UMENG_APPKEY"
