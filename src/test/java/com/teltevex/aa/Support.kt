/*
 * Shared helpers for the Robolectric tests. launch builds an activity up to resumed, and follow
 * catches the intent an activity started and launches it in turn. idleUntil polls the main looper
 * while background threads run. The grid and detail helpers read the app's adapters directly, and
 * AppTest restarts the content server and switches ads off before each test.
 */
package com.teltevex.aa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.teltevex.aa.activity.ActivityDetail
import com.teltevex.aa.activity.MainActivity
import com.teltevex.aa.base.BaseRVAdapter
import com.teltevex.aa.base.BaseViewHolder
import com.teltevex.aa.databinding.ItemDetailBinding
import com.teltevex.aa.model.ModelAdmob
import com.teltevex.aa.model.ModelLatest
import com.teltevex.aa.server.ContentServer
import com.teltevex.aa.utils.AdsUtils
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, letting background work go on, until [condition] holds. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs the main-thread tasks queued so far; the sleep below gives background threads time
        // to post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition met at the deadline still passes; past it,
        // check throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Creates, starts and resumes an activity, as the host does for a startActivity. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(cls, intent.setClassName("com.teltevex.aa", cls.name)).setup().get()

/** Waits for [from] to start an activity of [cls], and launches it. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    var intent: Intent? = null
    // nextStartedActivity removes the intent from the shadow's queue, so it is kept as soon as it
    // shows up.
    idleUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
    assertEquals(cls.name, intent!!.component!!.className)
    return launch(cls, intent!!)
}

/** The ids a grid shows. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.ids() = (adapter as BaseRVAdapter<ModelLatest.Data, *>).data.map { it.id }

/** Opens the Latest grid from MainActivity and taps the cell at [position]: the detail screen. */
fun openDetail(position: Int): ActivityDetail {
    val main = launch(MainActivity::class.java)
    val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
    // Waits for a laid-out view holder, not only a filled adapter, since the cell to click must
    // exist as a view.
    idleUntil { grid.adapter!!.itemCount > position && grid.findViewHolderForAdapterPosition(position) != null }
    grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    return follow(main, ActivityDetail::class.java)
}

/** The detail page at [position], once its image is ready and its buttons show. */
@Suppress("UNCHECKED_CAST")
fun ActivityDetail.page(position: Int): ItemDetailBinding {
    // The pager's first child is the RecyclerView that holds its pages.
    val pager = binding.viewPager.getChildAt(0) as RecyclerView
    var page: ItemDetailBinding? = null
    idleUntil {
        page = (pager.findViewHolderForAdapterPosition(position) as BaseViewHolder<ItemDetailBinding>?)?.binding
        page?.buttonDownload?.visibility == View.VISIBLE
    }
    return page!!
}

/** A test of the app against the content stand-in, ads off unless a test says otherwise. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        ContentServer.start()
        // Every test starts with ads disabled; a test that needs ads changes the server's admob
        // JSON before launching.
        AdsUtils.modelAdmob = ModelAdmob(provider = "DISABLE", interstitial_enable = 1)
    }
}
