// Stand-ins for the ad providers' helpers (AdMob, AppLovin, ironSource, Start.io) and the AdMob
// open ad: ad services are not rebuilt here, and no ad is ever available. init does nothing, an
// interstitial or the open ad hands on at once, a banner adds nothing, and a rewarded ad withholds
// the reward (its callback never runs).
package com.teltevex.aa.ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

object AdmobUtils {
    fun init(activity: Activity) {}
    fun showInterstitial(activity: Activity, callback: () -> Unit) = callback()
    fun showRewardAds(activity: Activity, callback: () -> Unit) {}
    fun loadBannerAds(activity: Activity, view: ViewGroup) {}
}

/** The AppLovin, ironSource and Start.io helpers share one form, so one class serves all three. */
open class NoAdProvider {
    fun init(activity: Activity) {}
    fun showInterstitial(callback: () -> Unit) = callback()
    fun showRewardAds(callback: () -> Unit) {}
    fun loadBannerAds(activity: Activity, view: ViewGroup) {}
}

object ApplovinUtils : NoAdProvider()

object IronSourceUtils : NoAdProvider()

object StartAppUtils : NoAdProvider()

/** The open ad shown on the way out of [activity]; with no ad to show, [onDone] runs at once. */
class OpenAds(
    application: Application,
    adUnitId: String,
    blockedActivities: ArrayList<Class<*>>,
    activity: Activity,
    onDone: () -> Unit
) {
    init {
        onDone()
    }
}
