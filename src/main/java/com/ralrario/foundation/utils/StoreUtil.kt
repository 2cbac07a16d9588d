/*
 * Stores and reads string values by key in one of two backends, chosen by StorageType: a private
 * SharedPreferences file, or one file per key in a FileCache folder under the disk cache
 * directory. The public set and get choose the backend and ignore a null context or key, so
 * callers always get a non-null string back. Preference entries use keyPrefix plus the key, while
 * cache files are named by SystemInfo.md5 of the key.
 */
package com.ralrario.foundation.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object StoreUtil {

    /**
     * setPreference and getPreference must both open this name for writes to be visible to reads.
     */
    private const val PREF_NAME = "DragonStore"
    private const val keyPrefix = "Key_"

    @JvmStatic
    @JvmOverloads
    fun set(context: Context?, key: String?, value: String?, type: StorageType = StorageType.PREFERENCE) {
        if(context==null||key==null) return
        when(type){
            StorageType.PREFERENCE -> {
                // Passing a null value to putString removes the entry, so a later get returns an
                // empty string.
                setPreference(context, key, value)
            }
            StorageType.FILE_CACHE -> {
                // Here a null value writes nothing and leaves any earlier file in place.
                setStorage(context, key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun get(context: Context?, key: String?, type: StorageType = StorageType.PREFERENCE): String {
        if (context == null || key == null) return ""
        val result = when (type) {
            StorageType.PREFERENCE -> getPreference(context, key)
            StorageType.FILE_CACHE -> getStorage(context, key, StorageType.FILE_CACHE)
        }
        // Both helpers may return null, for example for a missing file. That null becomes an empty
        // string, so a stored empty value and an absent key look the same.
        return result ?: ""
    }

    /**
     * StoreUtil[context, key] = value (preferences)
     */
    @JvmName("setPreferenceValue")
    operator fun set(context: Context?, key: String?, value: String?) = set(context, key, value, StorageType.PREFERENCE)

    /**
     * StoreUtil[context, key] (preferences)
     */
    @JvmName("getPreferenceValue")
    operator fun get(context: Context?, key: String?): String = get(context, key, StorageType.PREFERENCE)

    private fun setPreference(context: Context, key: String, value: String?) {
        val settings = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory copy at once and writes to disk in the background.
        settings.edit().putString(keyPrefix + key, value).apply()
    }

    private fun getPreference(context: Context, key: String): String? {
        val settings = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return settings.getString(keyPrefix + key, "")
    }

    private fun setStorage(context: Context, key: String, value: String?) {
        // 参数有效性检查
        if (TextUtils.isEmpty(key) || value == null) return

        // 获取文件缓存目录
        val file = File(DiskStatus.getDiskCacheDir(context), "FileCache")

        // 创建缓存目录
        if (!file.exists()) {
            // If the folder cannot be created, the value is dropped without logging.
            if (!file.mkdirs()) return
        }

        // 保存内容
        val md5 = SystemInfo.md5(key)
        // outputStream() truncates an existing file, so writing the same key again replaces its
        // content.
        val outputFile = File(file, md5)
        try {
            outputFile.outputStream().use { os ->
                os.writer(StandardCharsets.UTF_8).use { writer ->
                    writer.write(value)
                    writer.flush()
                }
            }
        } catch (e: IOException) {
            Log.e("Store", "Failed to write storage", e)
            // 删除可能损坏的文件
            if (outputFile.exists()) {
                // A partly written file is deleted, so a later read finds no value instead of
                // cut-off content.
                outputFile.delete()
            }
        }
    }

    private fun getStorage(context: Context, key: String, fileCache: StorageType): String? {
        if (TextUtils.isEmpty(key)) return null

        // 获取文件缓存目录
        val file = File(DiskStatus.getDiskCacheDir(context), "FileCache")

        // 检查目录是否存在
        if (!file.exists()) return null

        val md5 = SystemInfo.md5(key)
        val inputFile = File(file, md5)

        // A missing or unreadable file gives null, which get turns into an empty string.
        if (!inputFile.exists() || !inputFile.canRead()) {
            return null
        }

        return try {
            inputFile.inputStream().use { inputStream ->
                inputStream.reader(StandardCharsets.UTF_8).useLines { lines ->
                    val contentString = StringBuilder()
                    lines.forEach { line ->
                        contentString.append(line).append('\n')
                    }
                    // 移除最后一个换行符
                    if (contentString.isNotEmpty()) {
                        // Lines are joined back with '\n' and the last one is dropped. So
                        // "a\r\nb\n" reads back as "a\nb", and an empty file gives an empty
                        // string.
                        contentString.setLength(contentString.length - 1)
                    }
                    contentString.toString()
                }
            }
        } catch (e: IOException) {
            Log.e("Store", "Failed to read storage for key: $key", e)
            null
        }
    }

    enum class StorageType {
        PREFERENCE,
        FILE_CACHE,
    }

}
