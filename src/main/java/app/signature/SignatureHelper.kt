/*
 * Hashes each signing certificate separately with one reused digest, Base64-encodes each hash and
 * joins them with colons. Lookup failures yield an empty string.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Helper to extract the SHA1 digests (base64) of the app's signing certificates, joined by ':'.
 */
object SignatureHelper {
    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        return try {
            val packageInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures!!
            val sb = StringBuilder()
            val md = MessageDigest.getInstance("SHA1")
            for (sig in signatures) {
                val digest = sig.toByteArray()
                md.update(digest)
                // digest() also resets md, so each certificate is hashed on its own and not
                // chained with earlier ones.
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT)).append(":")
            }
            // Drops the trailing separator; with no signatures the string stays empty.
            if (sb.isNotEmpty()) sb.setLength(sb.length - 1)
            sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
