package com.ralrario.foundation.common

/**
 * 组件 Application（IComponentApplication 实现类）的类名，BasicApplication 启动时逐个反射初始化。
 * 当前工程没有组件 Application，列表为空。
 */
object ApplicationCommon {
    @JvmField
    val applicationPaths: Array<String> = arrayOf()
}
