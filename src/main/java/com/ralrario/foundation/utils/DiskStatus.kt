/*
 * Reports free and total bytes for the data partition and for external storage, formats byte
 * counts for display, and picks a cache directory path. Each size method builds a fresh StatFs and
 * multiplies its block count by its block size, so calls share no state. The external methods
 * first check the mount state and return ERROR, which is -1, when storage is not mounted, so
 * callers must check for a negative result.
 */
package com.ralrario.foundation.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs

/**
 * 磁盘数据统计工具
 */
object DiskStatus {

    /**
     * 发生异常时返回值
     */
    const val ERROR = -1

    /**
     * 外部存储是否可用
     *
     * @return true:可用
     */
    fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 获取可用内部存储空间大小，单位：byte
     *
     * @return long
     */
    fun getAvailableInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        // Both values are widened to Long before multiplying so the product cannot overflow Int;
        // for example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return availableBlocks * blockSize
    }

    /**
     * 获取全部内部存储空间大小，单位：byte
     *
     * @return long
     */
    fun getTotalInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val totalBlocks = stat.blockCount.toLong()
        return totalBlocks * blockSize
    }

    /**
     * 获取可用外部存储空间大小，如果不可用直接返回 [ERROR]
     *
     * @return long
     */
    fun getAvailableExternalMemorySize(): Long {
        // Only the mounted state counts as available; any other state returns ERROR without
        // measuring.
        if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSize.toLong()
            val availableBlocks = stat.availableBlocks.toLong()
            return availableBlocks * blockSize
        }
        return ERROR.toLong()
    }

    /**
     * 获取全部外部存储空间大小，如果不可用直接返回 [ERROR]
     *
     * @return long
     */
    fun getTotalExternalMemorySize(): Long {
        if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSize.toLong()
            val totalBlocks = stat.blockCount.toLong()
            return totalBlocks * blockSize
        }
        return ERROR.toLong()
    }

    /**
     * 格式化字节数（千位分隔，带 KiB/MiB 单位）。
     */
    fun formatSize(size: Long): String {
        // Divides by 1024 at most twice using integer division, so results are truncated and never
        // go past MiB; for example, 5,000,000 becomes 4882 and then 4, giving "4MiB", while 3 GiB
        // gives "3,072MiB". Values below 1024 get no unit.
        var s = size
        val kb = 1 shl 10
        var unit: String? = null
        if (s >= kb) {
            s /= kb
            if (s >= kb) {
                s /= kb
                unit = "MiB"
            } else {
                unit = "KiB"
            }
        }
        val builder = StringBuilder(s.toString())
        // Commas are inserted from the right end leftward, so positions not yet used stay valid;
        // for "3072", pos starts at 1 and yields "3,072".
        var pos = builder.length - 3
        while (pos > 0) {
            builder.insert(pos, ',')
            pos -= 3
        }
        if (unit != null) {
            builder.append(unit)
        }
        return builder.toString()
    }

    /**
     * 获取程序的缓存目录（外部存储可用时优先使用外部缓存目录）
     */
    fun getDiskCacheDir(context: Context?): String {
        // A null context yields an empty string instead of a path.
        if (context == null) return ""
        // The external cache is used when storage is mounted or when it is built in (not
        // removable). Otherwise, or when the external cache is unavailable, the internal cache is
        // used.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            context.externalCacheDir?.path ?: context.cacheDir.path
        } else {
            context.cacheDir.path
        }
    }
}
