/*
 * Robolectric tests of the detail screen's apply button. A picture is set through
 * ActivitySetWallpaper. A GIF or a video has its downloaded path saved in Prefs and opens the
 * live-wallpaper chooser for the matching service, whose engine then loads that file. By the grid
 * order, position 0 is id 8, 2 is id 6 and 5 is id 3.
 */
package com.teltevex.aa

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import com.pixplicity.easyprefs.library.Prefs
import com.teltevex.aa.activity.ActivitySetWallpaper
import com.teltevex.aa.model.ModelAdmob
import com.teltevex.aa.server.ContentServer
import com.teltevex.aa.services.GifWallpaperService
import com.teltevex.aa.services.VideoWallpaperService
import com.teltevex.aa.utils.AdsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Jobs 12 to 14: applying a picture, a GIF and a video. Latest grid: 8 7 6 | 5 4 3 | 2 1. */
class ApplyTest : AppTest() {

    /** Taps apply on the page at [position] and returns the chooser intent it opens. */
    private fun applyLiveWallpaper(position: Int): Intent {
        val detail = openDetail(position)
        detail.page(position).buttonApply.performClick()
        var chooser: Intent? = null
        // The wait ends once the detail has started an activity, and also keeps the intent,
        // because reading it removes it.
        idleUntil { shadowOf(detail).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser!!.action)
        return chooser!!
    }

    @Test
    fun pictureIsSetAsTheWallpaper() {
        val detail = openDetail(0)
        detail.page(0).buttonApply.performClick()
        val screen = follow(detail, ActivitySetWallpaper::class.java)
        idleUntil { screen.binding.buttonSet.isEnabled }
        // Cleared first, so the width check can only pass on a bitmap set by this click.
        ShadowWallpaper.bitmap = null
        screen.binding.buttonSet.performClick()
        assertEquals(90, ShadowWallpaper.bitmap!!.width)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun gifIsDownloadedAndAnimatedByItsService() {
        // Position 5 is id 3, served as wallpaper3.gif; the saved copy must be named image.gif and
        // be the same length.
        val chooser = applyLiveWallpaper(5)
        assertEquals(ComponentName(RuntimeEnvironment.getApplication(), GifWallpaperService::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        val gif = File(Prefs.getString("gif_drawable", ""))
        assertEquals("image.gif", gif.name)
        assertEquals(File("stubs/server/data/media/wallpaper3.gif").length(), gif.length())
        val service = Robolectric.setupService(GifWallpaperService::class.java)
        val engine = service.onCreateEngine() as GifWallpaperService.GifEngine
        // Building the engine reads the file named in Prefs, so a frameCount of 3 shows that the
        // service decoded the downloaded GIF.
        assertEquals(3, engine.decoder.frameCount)
    }

    @Test
    fun videoIsCachedAndPlayedMutedInALoopByItsService() {
        val chooser = applyLiveWallpaper(2)
        assertEquals(ComponentName(RuntimeEnvironment.getApplication(), VideoWallpaperService::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        val video = Prefs.getString("video_file", "")
        assertEquals(File("stubs/server/data/media/wallpaper6.mp4").length(), File(video).length())

        // ShadowMediaPlayer gets media info for this exact path, so the engine's prepare() and
        // start() can move it to STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(1000, 0))
        val service = Robolectric.setupService(VideoWallpaperService::class.java)
        val engine = service.onCreateEngine() as VideoWallpaperService.VideoEngine
        // The surface callback is called directly with the engine's own surfaceHolder, so the
        // player is created as it would be on a real surface.
        engine.onSurfaceCreated(engine.surfaceHolder)
        val player = shadowOf(engine.player!!)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertTrue(engine.player!!.isLooping)
        assertEquals(0f, player.leftVolume, 0f)
        // Hiding the wallpaper must pause the player, not release it.
        engine.onVisibilityChanged(false)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
    }
}
