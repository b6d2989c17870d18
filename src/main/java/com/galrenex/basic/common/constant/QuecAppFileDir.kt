/*
 * Holds the file system paths the app uses: internal ones are built once from the application's
 * filesDir, and the external image path points into the public DCIM directory.
 */
package com.galrenex.basic.common.constant

import android.os.Environment
import com.galrenex.basic.common.base.QuecBaseApp
import java.io.File

object QuecAppFileDir {

    /**
     * If filesDir is null, every path built from it starts with the text "null".
     */
    val APP_BASE_CACHE_PAHT: String? = QuecBaseApp.getInstance().filesDir?.path
    val IMAGE_PATH: String = APP_BASE_CACHE_PAHT + File.separator + "images/"
    private val SYSTEM_IMAGE_PATH: String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.absolutePath + File.separator
    val EXTERNAL_IMAGE_PATH = SYSTEM_IMAGE_PATH

    val DOWNLOAD_CACHE_PATH: String = APP_BASE_CACHE_PAHT + "/file/"
    val PANEL_DOWNLOAD_CACHE_PATH: String = APP_BASE_CACHE_PAHT + "/panel/"
    val PANEL_LANGUAGE_CACHE_PATH: String = APP_BASE_CACHE_PAHT + "/panel-language/"
    val LOG_CACHE_PATH: String = APP_BASE_CACHE_PAHT + "/xlog/"
}
