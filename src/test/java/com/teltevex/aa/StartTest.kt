/*
 * Checks the splash screen and the home screen. The splash is launched, and follow waits for the
 * activity it starts and launches that. The tests then read the server's request log and the ad
 * model that AdsUtils kept.
 */
package com.teltevex.aa

import com.teltevex.aa.activity.ActivitySearch
import com.teltevex.aa.activity.ActivitySplash
import com.teltevex.aa.activity.MainActivity
import com.teltevex.aa.fragment.FragmentLatest
import com.teltevex.aa.fragment.FragmentMostDownload
import com.teltevex.aa.server.ContentServer
import com.teltevex.aa.utils.AdsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: the start and the home screen. */
class StartTest : AppTest() {

    @Test
    fun splashLoadsAdsThenSettingsAndOpensHome() {
        val splash = launch(ActivitySplash::class.java)
        follow(splash, MainActivity::class.java)
        // The ad settings are fetched before the app settings, and these two requests come first.
        assertEquals(listOf("/api/admob", "/api/settings"), ContentServer.requests.take(2))
        assertEquals("DISABLE", AdsUtils.modelAdmob!!.provider)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashWithTheAdmobOpenAdOpensHomeThroughIt() {
        ContentServer.admob = """{"provider":"ADMOB","open_enable":1,"admob_open":"open-unit"}"""
        val splash = launch(ActivitySplash::class.java)
        follow(splash, MainActivity::class.java)
        assertEquals("open-unit", AdsUtils.modelAdmob!!.admob_open)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOpensHomeWhenTheAdsOrTheSettingsRequestFails() {
        for (request in listOf("/api/admob", "/api/settings")) {
            ContentServer.failing = setOf(request)
            // Clears the ad model each round, so a model kept from the earlier round cannot stand
            // in for the failed fetch.
            AdsUtils.modelAdmob = null
            follow(launch(ActivitySplash::class.java), MainActivity::class.java)
        }
    }

    @Test
    fun homeSwitchesGridsAndOpensSearch() {
        val main = launch(MainActivity::class.java)
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(shown() is FragmentLatest)
        main.binding.buttonMostDownload.performClick()
        idleUntil { shown() is FragmentMostDownload }
        main.binding.buttonLatest.performClick()
        idleUntil { shown() is FragmentLatest }
        main.binding.buttonSearch.performClick()
        // Search is only checked as the next started intent; it is not launched here.
        assertEquals(ActivitySearch::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
