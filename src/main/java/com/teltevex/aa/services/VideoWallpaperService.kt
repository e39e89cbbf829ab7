/*
 * Uses one MediaPlayer per surface: it is created, prepared and started when the surface appears,
 * paused or resumed with visibility, and released when the surface goes. player is null outside
 * that span, so a visibility change without a surface does nothing.
 */
package com.teltevex.aa.services

import android.content.Context
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.pixplicity.easyprefs.library.Prefs

/**
 * A live wallpaper that plays the video file whose path is Prefs "video_file", muted and looping,
 * paused while it is not visible.
 */
class VideoWallpaperService : WallpaperService() {

    companion object {
        /** Opens the system's live-wallpaper chooser for this service. */
        fun start(context: Context) = openLiveWallpaperChooser(context, VideoWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {

        var player: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            player = MediaPlayer().apply {
                setSurface(holder.surface)
                setDataSource(Prefs.getString("video_file", ""))
                setVolume(0f, 0f)
                isLooping = true
                // prepare() is synchronous, so start() right after it finds the player ready; a
                // bad path throws out of onSurfaceCreated.
                prepare()
                start()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.run { if (visible) start() else pause() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            player?.release()
            player = null
        }
    }
}
