/*
 * Pairs each requested runtime permission with a title and an explanation string resource, which
 * StringUtil.formatString resolves against a Context only when a getter is called.
 */
package com.meldara.support.permission.common

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import com.meldara.support.permission.R
import com.meldara.support.permission.utils.StringUtil

enum class PermissionData(
    val permission: String,
    @StringRes private val titleRes: Int,
    @StringRes private val contentRes: Int
) {
    CAMERA(Manifest.permission.CAMERA, R.string.permission_c21001, R.string.permission_c21002),
    LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_c21003, R.string.permission_c21004),
    AUDIO(Manifest.permission.RECORD_AUDIO, R.string.permission_c21005, R.string.permission_c21006),
    /**
     * On API 33 (TIRAMISU) and above this entry asks for READ_MEDIA_IMAGES, and below that for
     * WRITE_EXTERNAL_STORAGE. So `permission` differs by device while both text resources stay the
     * same. The choice is made once, when the enum is first initialized.
     */
    EXTERNAL(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_c21007, R.string.permission_c21008);

    /**
     * 获取标题文字
     *
     * @param context 上下文，用于获取字符串资源ID对应文字
     * @return String ，标题文字
     */
    fun getTitleString(context: Context): String = StringUtil.formatString(context, titleRes)

    /**
     * 获取权限描述文字
     *
     * @param context 上下文，用于获取字符串资源ID对应文字
     * @return String ，权限描述文字
     */
    fun getContentString(context: Context): String = StringUtil.formatString(context, contentRes)
}
