/*
 * Glide listener for file loads that logs load failures under the "save_file" tag.
 */
package com.galrenex.basic.common.interfaces

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galrenex.basic.queclog.QLog
import java.io.File

class DefaultGlideRequestListener(var path: String? = "", val external: Boolean = false) : RequestListener<File> {
    val tag = "save_file"
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
        QLog.e(tag, "MyRequestListener::onLoadFailed:${e?.message}")
        // Returning false lets Glide go on with its normal failure handling on the target.
        return false
    }

    override fun onResourceReady(resource: File, model: Any, target: Target<File>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // False leaves delivery of the file to the target as usual.
        return false
    }
}
