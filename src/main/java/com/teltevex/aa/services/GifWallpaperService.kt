/*
 * Each GifEngine decodes the GIF file once and draws frames on the main looper, and each draw
 * schedules the next after that frame's delay while the wallpaper is visible. Becoming hidden, or
 * losing the surface, clears the flag and the pending callback, which stops the loop.
 * openLiveWallpaperChooser is shared with VideoWallpaperService and opens the system chooser with
 * the given service preselected.
 */
package com.teltevex.aa.services

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.pixplicity.easyprefs.library.Prefs
import java.io.File

/**
 * A live wallpaper that animates the GIF file whose path is Prefs "gif_drawable", scaled to the
 * surface, while it is visible.
 */
class GifWallpaperService : WallpaperService() {

    companion object {
        /** Opens the system's live-wallpaper chooser for this service. */
        fun start(context: Context) = openLiveWallpaperChooser(context, GifWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = GifEngine()

    inner class GifEngine : Engine() {

        // The file is read when the engine is built, so the path saved in Prefs must name an
        // existing file by then, or readBytes throws.
        val decoder = StandardGifDecoder(GifBitmapProvider(Glide.get(this@GifWallpaperService).bitmapPool)).apply {
            read(File(Prefs.getString("gif_drawable", "")).readBytes())
        }
        private val handler = Handler(Looper.getMainLooper())
        private val drawFrame = Runnable { draw() }
        private var visible = false

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) draw() else handler.removeCallbacks(drawFrame)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            visible = false
            handler.removeCallbacks(drawFrame)
        }

        private fun draw() {
            decoder.advance()
            val frame = decoder.nextFrame
            val canvas = surfaceHolder.lockCanvas()
            if (canvas != null) {
                // A null source rect takes the whole frame and the destination is the full canvas,
                // so the GIF is stretched to the surface. The canvas is still unlocked and posted
                // when there is no frame.
                if (frame != null) canvas.drawBitmap(frame, null, Rect(0, 0, canvas.width, canvas.height), null)
                surfaceHolder.unlockCanvasAndPost(canvas)
            }
            // Clearing first keeps at most one frame queued when draw is also called from
            // onVisibilityChanged. A delay below 16 ms, such as 0, becomes 16.
            handler.removeCallbacks(drawFrame)
            if (visible) handler.postDelayed(drawFrame, decoder.nextDelay.coerceAtLeast(16).toLong())
        }
    }
}

/** Opens the system's live-wallpaper chooser for [service]. */
internal fun openLiveWallpaperChooser(context: Context, service: Class<out WallpaperService>) {
    context.startActivity(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, service)))
}
