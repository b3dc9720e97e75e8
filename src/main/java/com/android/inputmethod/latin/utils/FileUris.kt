/*
 * Turns a File into a content URI served by the app's FileProvider, whose authority is the package
 * name plus ".fileProvider".
 */
package com.android.inputmethod.latin.utils

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

object FileUris {
    /**
     * [File] を [android.provider.ContentProvider] の URI に変換します。
     */
    @JvmStatic
    fun getFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            context, context.packageName + ".fileProvider", file
        )
    }
}
