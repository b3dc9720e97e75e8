/*
 * Declares what a share target provides: support and install checks, event logging, broadcasts,
 * sharing a file with optional extras, granting and revoking URI access for a package, provider
 * URI conversion, MIME lookup and opening a pack page or store.
 */
package app.share3

import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * Share action abstraction.
 */
interface ShareActions {
    fun isSupported(): Boolean
    fun isInstalled(): Boolean

    fun logEvent(event: String)

    fun sendBroadcast(context: Context, packageName: String, action: String)

    fun shareFile(context: Context, uri: Uri, mimeType: String)
    /**
     * extras is nullable, so callers can share without a bundle.
     */
    fun shareWithExtras(context: Context, packageName: String, uri: Uri, mimeType: String, extras: Bundle?)

    fun grantUriPermission(context: Context, uri: Uri, packageName: String)
    fun revokeUriPermission(context: Context, uri: Uri, packageName: String)
    fun toProviderUri(uri: Uri): Uri

    fun getMimeType(filePath: String): String

    fun sendIntent(context: Context, packageName: String, referrer: String)
    fun openPackPage(context: Context, packName: String, tag: String)
    fun openStore(context: Context, packName: String, tag: String)

}
