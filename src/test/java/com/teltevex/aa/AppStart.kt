/*
 * Walks the app starting from ActivitySplash, once ContentServer has started. For each screen it
 * waits up to 5000 ms for another activity to start, builds that activity from the same Intent,
 * and prints its name and the wallpaper ids of every RecyclerView in its view tree. An
 * IllegalStateException from the wait ends the walk.
 */
package com.teltevex.aa

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltevex.aa.activity.ActivitySplash
import com.teltevex.aa.server.ContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric hosts the app. It starts the content stand-in and ActivitySplash, then
 * launches each activity that the app asks for, printing each screen and the grids it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        ContentServer.start()
        var activity: Activity = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        println("screen: ActivitySplash")
        while (true) {
            var next: Intent? = null
            try {
                // nextStartedActivity removes the intent it returns, so also keeps it in next
                // before the null check; a second call would return the following intent instead.
                idleUntil(5_000) { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
            } catch (e: IllegalStateException) {
                break
            }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next!!.component!!.className) as Class<Activity>
            // Building from the captured intent keeps its extras, such as the list and position
            // that AdapterLatest puts in for ActivityDetail.
            activity = Robolectric.buildActivity(cls, next).setup().get()
            println("screen: ${cls.simpleName}")
            val grids = ArrayList<RecyclerView>()
            findGrids(activity.window.decorView, grids)
            grids.forEach { grid ->
                idleUntil { grid.adapter!!.itemCount > 0 }
                println("  grid: wallpaper ids ${grid.ids()}")
            }
        }
    }

    private fun findGrids(view: View, into: MutableList<RecyclerView>) {
        if (view is RecyclerView) into += view
        if (view is ViewGroup) for (i in 0 until view.childCount) findGrids(view.getChildAt(i), into)
    }
}
