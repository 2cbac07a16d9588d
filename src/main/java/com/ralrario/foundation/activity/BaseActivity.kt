/*
 * Gives subclasses a fixed start-up order: the base onCreate runs, then the layout from onLayout
 * is set, then initialize receives the saved state.
 */
package com.ralrario.foundation.activity

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * 基础 Activity：先设置 onLayout() 给出的布局，再调用 initialize()
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initialize runs, so subclass code can find its views
        // there.
        setContentView(onLayout())
        initialize(savedInstanceState)
    }

    /**
     * 页面布局 id
     */
    @LayoutRes
    abstract fun onLayout(): Int

    /**
     * 布局设置完成后的初始化
     */
    abstract fun initialize(savedInstanceState: Bundle?)
}
