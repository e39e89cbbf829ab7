// Stand-in for the PRDownloader library, which no registry serves: the members that the app calls.
// It really downloads over HTTP (through Fuel) into dir/fileName, creating dir, reports progress
// and calls back on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import com.github.kittinunf.fuel.Fuel
import java.io.File
import kotlin.concurrent.thread

object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class Progress(val currentBytes: Long, val totalBytes: Long)

/**
 * Carries no details in this stub, unlike the library's Error, which tells whether the failure was
 * a server or a connection error.
 */
class Error

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class DownloadRequest(private val url: String, private val dirPath: String, private val fileName: String) {

    private val main = Handler(Looper.getMainLooper())
    private var progressListener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    fun start(listener: OnDownloadListener) {
        thread {
            val ok = try {
                val file = File(dirPath, fileName)
                file.parentFile?.mkdirs()
                Fuel.download(url)
                    .fileDestination { _, _ -> file }
                    .progress { read, total -> main.post { progressListener?.onProgress(Progress(read, total)) } }
                    .response().third.component2() == null
            } catch (e: Exception) {
                false
            }
            main.post { if (ok) listener.onDownloadComplete() else listener.onError(Error()) }
        }
    }
}
