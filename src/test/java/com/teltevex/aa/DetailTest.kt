/*
 * Robolectric tests of ActivityDetail covering: opening on the tapped item and counting its view,
 * the favourite toggle through App.database, saving a download to the Wallpapers folder, the
 * hashtag dialog, the picture and video previews, and the premium gate driven by
 * AdsUtils.modelAdmob. openDetail(n) opens the pager at grid position n, so position 0 is id 8, 1
 * is id 7, 2 is id 6 and 4 is id 4.
 */
package com.teltevex.aa

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.teltevex.aa.activity.ActivityDetail
import com.teltevex.aa.activity.ActivityPreview
import com.teltevex.aa.activity.ActivityPreviewVideo
import com.teltevex.aa.activity.ActivityWallpaperHashtag
import com.teltevex.aa.activity.App
import com.teltevex.aa.dialog.BaseDialog
import com.teltevex.aa.dialog.DialogHashtag
import com.teltevex.aa.model.ModelAdmob
import com.teltevex.aa.server.ContentServer
import com.teltevex.aa.utils.AdsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 7 to 11 and 15: the detail screen and its buttons. Latest grid: 8 7 6 | 5 4 3 | 2 1. */
class DetailTest : AppTest() {

    @Test
    fun opensOnTheTappedItemAndCountsItsView() {
        val detail = openDetail(1)
        assertEquals(1, detail.binding.viewPager.currentItem)
        // Position 1 is id 7. The view is counted in the background, so the test waits for one
        // show of 7 and then checks that id 8 was not counted.
        idleUntil { ContentServer.shows(7) == 1 }
        assertEquals(0, ContentServer.shows(8))
        val page = detail.page(1)
        assertEquals(View.GONE, page.wallpaperPremium.visibility)
        // Rebound to another item, as a recycled row is, the page shows no actions of item 7.
        val pager = detail.binding.viewPager.getChildAt(0) as RecyclerView
        @Suppress("UNCHECKED_CAST")
        (pager.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(pager.getChildViewHolder(page.root), 0)
        assertEquals(View.GONE, page.buttonDownload.visibility)
        detail.binding.buttonBack.performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun favouriteIsStoredShownAgainAndRemoved() {
        val detail = openDetail(0)
        // Position 0 is id 8, so the stored row is read back by that id.
        detail.page(0).buttonFavourite.performClick()
        assertEquals(8, App.database.getById(8).id)
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast())
        // A fresh detail built from the same intent must read the stored favourite and show the
        // filled heart, and a tap there removes it.
        val again = launch(ActivityDetail::class.java, detail.intent)
        val heart = again.page(0).buttonFavourite
        assertEquals(R.drawable.ic_detail_love_fill, shadowOf(heart.drawable).createdFromResId)
        heart.performClick()
        assertEquals(R.drawable.ic_detail_love, shadowOf(heart.drawable).createdFromResId)
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadIsCountedAndSaved() {
        val dir = File("/storage/emulated/0/download/Wallpapers")
        // The existing names are recorded first, so the new file is the single name not in before,
        // whatever earlier runs left behind.
        val before = dir.list()?.toSet() ?: emptySet()
        openDetail(0).page(0).buttonDownload.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download complete" }
        assertEquals(32, ContentServer.downloads(8))
        val saved = dir.listFiles()!!.single { it.name !in before }
        try {
            // The name must be 36 hex digits or hyphens plus .jpg, the length must equal the
            // served file's, and the path must have been passed to the media scanner.
            assertTrue(saved.name.matches(Regex("[0-9a-f-]{36}\\.jpg")))
            assertEquals(File("stubs/server/data/media/wallpaper8.jpg").length(), saved.length())
            assertTrue(saved.absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        } finally {
            // Deleted in finally, so a failed assertion leaves no file behind for later runs.
            saved.delete()
        }
    }

    @Test
    fun hashtagDialogOpensThatTagsList() {
        val detail = openDetail(0)
        detail.page(0).buttonHashtag.performClick()
        // DialogHashtag sets its ListView as the content view, so the list is the first child of
        // android.R.id.content.
        val dialog = ShadowDialog.getLatestDialog() as DialogHashtag
        val list = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(2, list.count)
        // Row 1 is the second tag. The dialog must close, and the hashtag screen shows it as the
        // toolbar title #mountain.
        list.performItemClick(null, 1, 0)
        assertFalse(dialog.isShowing)
        val hashtag = follow(detail, ActivityWallpaperHashtag::class.java)
        assertEquals("#mountain", hashtag.binding.toolbar.title)
    }

    @Test
    fun previewShowsThePictureOrPlaysTheCachedVideo() {
        val detail = openDetail(0)
        detail.page(0).root.performClick()
        val preview = follow(detail, ActivityPreview::class.java)
        idleUntil { preview.binding.previewImage.drawable != null }

        // Position 2 is id 6, a video. A tap opens ActivityPreviewVideo with a path under the
        // app's external VIDEO directory, holding the whole file, and the VideoView plays that
        // path.
        detail.binding.viewPager.setCurrentItem(2, false)
        detail.page(2).root.performClick()
        val video = follow(detail, ActivityPreviewVideo::class.java)
        val path = video.intent.getStringExtra("image")!!
        assertTrue(path.startsWith(detail.getExternalFilesDir("VIDEO")!!.path))
        assertEquals(File("stubs/server/data/media/wallpaper6.mp4").length(), File(path).length())
        assertEquals(path, shadowOf(video.binding.videoView).videoURIString)
    }

    @Test
    fun premiumIsGrantedWithAdsOffAndWithheldWithoutAReward() {
        // With a provider other than DISABLE and rewards on, each download tap on premium id 4
        // opens the reward dialog. Neither button earns the reward, so the download count for id 4
        // must not rise.
        AdsUtils.modelAdmob = ModelAdmob(provider = "APPLOVIN", reward_enable = 1)
        val page = openDetail(4).page(4)
        assertEquals(View.VISIBLE, page.wallpaperPremium.visibility)
        page.buttonDownload.performClick()
        (ShadowDialog.getLatestDialog() as BaseDialog).findViewById<View>(R.id.buttonPositive).performClick()
        page.buttonDownload.performClick()
        (ShadowDialog.getLatestDialog() as BaseDialog).findViewById<View>(R.id.buttonNegative).performClick()
        // The sleep gives a download, had one started, time to reach the server before the count
        // is read.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(90, ContentServer.downloads(4))

        // With ads disabled the same tap downloads at once, which raises the count by one.
        AdsUtils.modelAdmob = ModelAdmob(provider = "DISABLE")
        page.buttonDownload.performClick()
        idleUntil { ContentServer.downloads(4) == 91 }
    }
}
