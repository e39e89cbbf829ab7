/*
 * Drives the app's paged grids under Robolectric against ContentServer and checks two things: the
 * ids each adapter ends up holding, read through ids(), and the page numbers the server was asked
 * for, read through pages(). Each test launches an activity and polls with idleUntil until the
 * grid settles. It then compares the request log, which AppTest clears before every test. Failure
 * cases set ContentServer.failing before launching, so the very first fetch gets a server error.
 */
package com.teltevex.aa

import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltevex.aa.activity.ActivitySearch
import com.teltevex.aa.activity.ActivityWallpaperHashtag
import com.teltevex.aa.activity.MainActivity
import com.teltevex.aa.server.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

/**
 * Jobs 3 to 6: the paged grids. Newest first: 8 7 6 | 5 4 3 | 2 1; most downloaded: 4 2 6 | 1 8 7 |
 * 3 5; tag nature: 8 6 4 | 3 1. A first row that fits on the screen brings the second page at once.
 */
class GridTest : AppTest() {

    /**
     * Calls the refresh listener kept in SwipeRefreshLayout's private mListener field, skipping
     * the drag gesture; if the library renames that field, getDeclaredField throws
     * NoSuchFieldException.
     */
    private fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Page numbers asked for on exactly this path, in request order: "/api/wallpaper?page=2" gives
     * 2, while "/api/wallpaper/download?page=1" does not count for "/api/wallpaper" because the
     * prefix includes "?page=".
     */
    private fun pages(path: String) = ContentServer.requests.filter { it.startsWith("$path?page=") }.map { it.substringAfter("=").toInt() }

    @Test
    fun latestPagesToTheLastPageAndRefreshesFromPageOne() {
        val main = launch(MainActivity::class.java)
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns match the server's page size of three, so each page fills one row.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        idleUntil { grid.ids() == listOf(8, 7, 6, 5, 4, 3) }
        // Scrolling far past the end asks for page 3, which holds the last two ids.
        grid.scrollBy(0, 10_000)
        idleUntil { grid.ids() == listOf(8, 7, 6, 5, 4, 3, 2, 1) }
        grid.scrollBy(0, -100)
        grid.scrollBy(0, 10_000)
        // Scrolling back and down again must not ask for a page past the last one; the pause lets
        // any such request reach the server, and the idle runs the looper once before the log is
        // checked.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(listOf(1, 2, 3), pages("/api/wallpaper"))

        main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        idleUntil { grid.ids() == listOf(8, 7, 6, 5, 4, 3) }
        // Refresh starts again from page 1 and pulls page 2 at once, but page 3 only comes with a
        // scroll.
        assertEquals(listOf(1, 2, 3, 1, 2), pages("/api/wallpaper"))
    }

    @Test
    fun mostDownloadedFollowsTheDownloadCounts() {
        val main = launch(MainActivity::class.java)
        main.binding.buttonMostDownload.performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerView).ids() == listOf(4, 2, 6, 1, 8, 7) }
    }

    @Test
    fun searchGivesThatTagsWallpapersPaged() {
        val search = launch(ActivitySearch::class.java)
        search.binding.searchText.setText("nature")
        search.binding.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { search.binding.recyclerView.ids() == listOf(8, 6, 4, 3, 1) }
        // Five tagged wallpapers make two pages, 8 6 4 and 3 1, so no third page is asked for.
        assertEquals(listOf(1, 2), pages("/api/wallpaper/hashtag/nature"))
        assertFalse(search.dialogProgress.isShowing)
        search.binding.buttonBack.performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun aFailedPageEndsTheLoadingStateOnEveryGrid() {
        // Waits until the failing request was logged and the spinner stopped; the layout comes
        // through a lambda so it is looked up again on each poll.
        fun failed(request: String, swipe: () -> SwipeRefreshLayout) =
            idleUntil { request in ContentServer.requests && !swipe().isRefreshing }
        ContentServer.failing = setOf("/api/wallpaper?page=1", "/api/wallpaper/download?page=1")
        val main = launch(MainActivity::class.java)
        failed("/api/wallpaper?page=1") { main.findViewById(R.id.swipeRefresh) }
        main.binding.buttonMostDownload.performClick()
        failed("/api/wallpaper/download?page=1") { main.findViewById(R.id.swipeRefresh) }

        ContentServer.failing = setOf("/api/wallpaper/hashtag/nature?page=1")
        val search = launch(ActivitySearch::class.java)
        search.binding.searchText.setText("nature")
        search.binding.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        failed("/api/wallpaper/hashtag/nature?page=1") { search.binding.swipeRefresh }
        assertFalse(search.dialogProgress.isShowing)

        ContentServer.failing = setOf("/api/wallpaper/hashtag/nature?page=2")
        val list = launch(ActivityWallpaperHashtag::class.java, Intent().putExtra("hashtag", "nature"))
        failed("/api/wallpaper/hashtag/nature?page=2") { list.binding.swipeRefresh }
        // Page 1 arrived before page 2 failed, so its three ids stay in the grid.
        assertEquals(listOf(8, 6, 4), list.binding.recyclerView.ids())
    }

    @Test
    fun hashtagListShowsItsTagPagedAndRefreshes() {
        val list = launch(ActivityWallpaperHashtag::class.java, Intent().putExtra("hashtag", "nature"))
        assertEquals("#nature", list.binding.toolbar.title)
        idleUntil { list.binding.recyclerView.ids() == listOf(8, 6, 4, 3, 1) }
        list.binding.swipeRefresh.pull()
        idleUntil { pages("/api/wallpaper/hashtag/nature") == listOf(1, 2, 1, 2) }
        idleUntil { list.binding.recyclerView.ids() == listOf(8, 6, 4, 3, 1) }
        list.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(list.isFinishing)
    }
}
