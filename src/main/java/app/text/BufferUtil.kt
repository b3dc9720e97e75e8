package app.text

import java.io.EOFException
import okio.Buffer

fun Buffer.isProbablyUtf8(): Boolean {
    try {
        // Okio's Buffer exposes `readUtf8CodePoint()` which throws EOFException on not having enough data
        val peek = Buffer()
        // Reads at most 64 bytes into a separate buffer, so the receiver's bytes stay unread.
        copyTo(peek, 0, minOf(size, 64))
        repeat(16) {
            if (peek.exhausted()) {
                return true
            }
            val codePoint = peek.readUtf8CodePoint()

            // Tab and newline pass; any other control character counts as binary.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
    } catch (e: EOFException) {
        return false
    }

    return true
}
