/*
 * Takes WallpaperManager's place under Robolectric and keeps the last bitmap passed to setBitmap
 * in a companion field that tests read.
 */
package com.teltevex.aa

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's wallpaper for the tests: Robolectric 4.18.1's own WallpaperManager shadow names a
 * class that SDK 35 lacks and can't load, so robolectric.properties puts this one in its place.
 * It keeps the picture that was set.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaper {

    companion object {
        /**
         * Held in the companion, so it outlasts a single test; AppTest does not reset it.
         */
        var bitmap: Bitmap? = null
    }

    @Implementation
    fun setBitmap(fullImage: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        bitmap = fullImage
        return 1
    }
}
