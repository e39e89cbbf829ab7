/*
 * Holds app-wide constants: the content server's base URL and the activity classes listed as
 * blocked from open ads.
 */
package com.teltevex.aa

import com.teltevex.aa.activity.ActivityDetail
import com.teltevex.aa.activity.ActivitySetWallpaper
import com.teltevex.aa.activity.ActivitySettings

object Config {

    const val SERVER_URL = "http://content.example/"

    val blockedActivityFromOpenAds: ArrayList<Class<*>> = arrayListOf(
        ActivityDetail::class.java,
        ActivitySettings::class.java,
        ActivitySetWallpaper::class.java
    )

}
