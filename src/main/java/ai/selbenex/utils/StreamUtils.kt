package ai.selbenex.utils

import java.io.InputStream

object StreamUtils {
    /** Reads the whole stream as UTF-8 text and closes it. */
    fun read(inputStream: InputStream): String =
        inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
