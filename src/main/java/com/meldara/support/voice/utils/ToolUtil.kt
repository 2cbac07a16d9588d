/*
 * Text, file and audio helpers. split prepares text in stages. filterEmoji replaces characters
 * outside the Basic Multilingual Plane with a space, then separatedText cuts the text at sentence
 * marks. Any sentence above 150 bytes is cut again at clause marks and then into chunks of at most
 * 80 characters. Pieces that are blank or only punctuation are dropped. The other helpers write
 * bytes to temp files, copy and delete files, and read 16-bit little-endian samples.
 */
package com.meldara.support.voice.utils

import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.regex.Pattern
import kotlin.math.ceil

object ToolUtil {
    /**
     * 分解文本
     *
     * @param text 需要分解的文本内容
     */
    fun split(text: String): List<String> {
        var src = text
        src = filterEmoji(src, " ")
        val sentences = mutableListOf<String>()
        //分解出句子
        for (line in separatedText(src, "[：。！？!?]")) {
            val bytes = line.toByteArray()
            // The limit counts UTF-8 bytes, not characters: a Chinese character takes three bytes,
            // so 51 of them already exceed 150.
            if (bytes.size > 150) {
                //分解出短语
                for (phrase in separatedText(line, "[，；,;]")) {
                    // A 170-character phrase gives ceil(2.125) = 3 chunks: characters 0–80, 80–160
                    // and 160–170.
                    val size = ceil((phrase.length / 80f).toDouble()).toInt()
                    for (i in 0 until size) {
                        val item =
                            phrase.substring(i * 80, Math.min(phrase.length, (i + 1) * 80))
                        if (!isEmpty(item) && !isPunct(item)) {
                            sentences.add(item)
                        }
                    }
                }
            } else if (!isEmpty(line) && !isPunct(line)) {
                sentences.add(line)
            }
        }
        return sentences
    }

    /**
     * 判断是否为标点符号
     */
    fun isPunct(str: String?): Boolean {
        // The pattern is compiled on every call; an empty string fails the + and returns false.
        val p = Pattern.compile("\\p{Punct}+")
        val m = p.matcher(str)

        return m.matches()
    }

    /**
     * 判断是否字符串为""
     */
    fun isEmpty(vararg strings: String?): Boolean {
        // Returns true if any argument is null or holds only characters with code 32 or less, in
        // the manner of trim; it returns false only when every argument has visible content,
        // including when there are no arguments.
        for (s in strings) {
            if (s == null) {
                return true
            }
            var startFlag = false
            var i = 0
            var end = s.length - 1

            // i first skips leading blanks; after the first visible character, end moves back over
            // trailing blanks, so " a " leaves i = 1, end = 1 and the content "a".
            while (i <= end) {
                val c = if (startFlag) s[end] else s[i]
                if (startFlag) {
                    if (c.code > 32) {
                        break
                    }
                    end--
                } else if (c.code <= 32) {
                    i++
                } else {
                    startFlag = true
                }
            }

            if (s.subSequence(i, end + 1).toString().isEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * 分解文本内容
     *
     * @param text  需要分解的文本内容
     * @param split 分解文本的标记
     */
    fun separatedText(text: String, split: String): List<String> {
        // Cuts after each delimiter character, and the delimiter stays at the end of its piece. A
        // piece is kept only if it contains a CJK ideograph, an ASCII letter or a digit. Otherwise
        // index stays put and that text joins the next piece. For "好。。对" with "[。]" the result is
        // "好。" and "。对".
        val array = mutableListOf<String>()
        val length = text.length
        var currentChar = ""
        var index = 0
        for (i in 0 until length) {
            currentChar = text.substring(i, i + 1) //取出单个字符
            //满足操作判断条件，则核对语法内容
            if (split.contains(currentChar)) {
                val str = text.substring(index, i + 1) //截取子串
                //判断语法类型
                val p =
                    Pattern.compile("[\u4E00-\u9FA5]|[A-Z]|[a-z]|[0-9]")
                val m = p.matcher(str)
                if (m.find()) {
                    array.add(str)
                    index = i + 1
                }
            }

            // Text after the last delimiter becomes its own piece if it has such a character. If
            // not, it is appended to the previous piece, or dropped when the list is empty.
            if (i + 1 == text.length && !split.contains(currentChar)) {
                val str = text.substring(index, i + 1) //截取子串
                //判断语法类型
                val p =
                    Pattern.compile("[\u4E00-\u9FA5]|[A-Z]|[a-z]|[0-9]")
                val m = p.matcher(str)
                if (m.find()) {
                    array.add(str)
                } else {
                    if (array.size != 0) {
                        val lastItem = array[array.size - 1]
                        array[array.size - 1] = "$lastItem$str"
                    }
                }
            }
        }

        return array
    }

    /**
     * 过滤emoji或者其他非文字类型的字符
     */
    fun filterEmoji(source: String, slipStr: String?): String {
        // The class covers supplementary characters, which include most emoji, and lone
        // surrogates. Each match is replaced by slipStr, which must be non-null for any non-empty
        // source.
        var source = source
        if (!TextUtils.isEmpty(source)) {
            source = source.replace("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]".toRegex(), slipStr!!)
            return source
        } else {
            return source
        }
    }

    /**
     * Added to each copy's name and raised on every copy call that has a file, whether the copy
     * succeeds or not.
     */
    var pos: Int = 1

    /**
     * Copies to a fixed absolute path built from name, pos and ".mp3", replacing any file there. A
     * null source does nothing, and an IOException is only printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun copy(sourceFile: File?, name: String) {
        if (sourceFile != null) {
            val path: Path =
                sourceFile.toPath()
            val newFile =
                File("/storage/emulated/0/Android/data/com.meldara.record/files/$name${pos++}.mp3")
            val newPath: Path =
                newFile.toPath()
            try {
                Files.copy(path, newPath, StandardCopyOption.REPLACE_EXISTING)
                println("文件复制成功！:${newFile.getAbsoluteFile()}")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates the file in the default temp directory with prefix "temp_" plus utteranceId. Any
     * failure, including null bytes, where write throws, returns null.
     */
    fun saveFile(bytes: ByteArray?, utteranceId: String?, suffix: String = "mp3"): File? {
        var file: File? = null
        return try {
            file = File.createTempFile("temp_$utteranceId", ".$suffix")
            FileOutputStream(file).use { fos ->
                fos.write(bytes)
                fos.flush()
            }
            file
        } catch (e: Exception) {
            // A failed write leaves no partial file behind.
            file?.delete()
            null
        }
    }

    /**
     * A null or missing file is ignored, and the result of delete is discarded.
     */
    fun deleteFile(file: File?) {
        if (file != null && file.exists()) file.delete()
    }

    /**
     * Bytes 0x01, 0x02 become the short 0x0201 = 513. With an odd length, size / 2 rounds down, so
     * the last byte is left unread.
     */
    fun bytesToShort(data: ByteArray?): ShortArray? {
        if (data == null) return null

        val shortArray = ShortArray(data.size / 2)
        ByteBuffer.wrap(data)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .get(shortArray)
        return shortArray
    }
}
