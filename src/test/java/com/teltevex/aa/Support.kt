package com.teltevex.aa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.teltevex.aa.base.BaseRVAdapter
import com.teltevex.aa.model.ModelLatest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, letting background work go on, until [condition] holds. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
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
    idleUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
    assertEquals(cls.name, intent!!.component!!.className)
    return launch(cls, intent!!)
}

/** The ids a grid shows. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.ids() = (adapter as BaseRVAdapter<ModelLatest.Data, *>).data.map { it.id }
