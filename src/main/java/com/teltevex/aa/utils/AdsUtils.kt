/*
 * Routes ad requests to one of four ad network helpers, chosen by matching the provider string in
 * the shared modelAdmob against AdsProvider enum names. Every method reads modelAdmob with a
 * non-null assertion, so it must be assigned before any call, or the call throws
 * NullPointerException. Call init for the chosen provider before requesting interstitial, reward
 * or banner ads. Callers pass a callback that runs either when the provider helper invokes it or
 * straight away when ads are skipped.
 */
package com.teltevex.aa.utils

import android.app.Activity
import android.view.ViewGroup
import com.teltevex.aa.R
import com.teltevex.aa.ads.AdmobUtils
import com.teltevex.aa.ads.ApplovinUtils
import com.teltevex.aa.ads.IronSourceUtils
import com.teltevex.aa.ads.StartAppUtils
import com.teltevex.aa.dialog.BaseDialog
import com.teltevex.aa.enum_.AdsProvider
import com.teltevex.aa.model.ModelAdmob

object AdsUtils {
    /**
     * Shared configuration for all methods. Its provider holds an enum name as text, such as
     * "ADMOB". The reward_enable and interstitial_enable flags count as on only when equal to 1.
     */
    var modelAdmob : ModelAdmob? = null

    /**
     * This when has no else branch, so a provider such as DISABLE or an unknown name initialises
     * nothing.
     */
    fun init(activity : Activity){
        when (modelAdmob!!.provider) {
            AdsProvider.ADMOB.name -> {
                AdmobUtils.init(activity)
            }
            AdsProvider.APPLOVIN.name -> {
                ApplovinUtils.init(activity)
            }
            AdsProvider.IRONSOURCE.name -> {
                IronSourceUtils.init(activity)
            }
            AdsProvider.STARTAPP.name -> {
                StartAppUtils.init(activity)
            }
        }
    }

    fun showInterstitial(activity: Activity, callback: () -> Unit){
        // With ads disabled, or a provider matching none of these names, callback runs at once.
        when (modelAdmob!!.provider) {
            AdsProvider.ADMOB.name -> {
                AdmobUtils.showInterstitial(activity, callback)
            }
            AdsProvider.APPLOVIN.name -> {
                ApplovinUtils.showInterstitial(callback)
            }
            AdsProvider.IRONSOURCE.name -> {
                IronSourceUtils.showInterstitial(callback)
            }
            AdsProvider.STARTAPP.name -> {
                StartAppUtils.showInterstitial(callback)
            }
            else -> {
                callback.invoke()
            }
        }
    }

    fun showReward(activity: Activity, callback: () -> Unit){
        // A DISABLE provider skips both the dialog and any ad, and the reward callback runs at
        // once.
        if(modelAdmob!!.provider == AdsProvider.DISABLE.name){
            callback.invoke()
        }else{
            // The user is asked before a rewarded ad is shown. With reward_enable not 1, the
            // reward is granted at once without an ad.
            if(modelAdmob!!.reward_enable == 1) {
                val dialog = BaseDialog(activity)
                dialog.setCancelable(true)
                dialog.setTitle(activity.getString(R.string.dialog_reward_title))

                dialog.setDescription(activity.getString(R.string.dialog_reward_description))

                // Dismissing first closes the dialog before the ad appears. The callback is handed
                // to the provider helper, so an unmatched provider never runs it.
                dialog.setPositiveButton(activity.getString(R.string.dialog_reward_button1)) {
                    dialog.dismiss()
                    when (modelAdmob!!.provider) {
                        AdsProvider.ADMOB.name -> {
                            AdmobUtils.showRewardAds(activity, callback)
                        }
                        AdsProvider.APPLOVIN.name -> {
                            ApplovinUtils.showRewardAds(callback)
                        }
                        AdsProvider.IRONSOURCE.name -> {
                            IronSourceUtils.showRewardAds(callback)
                        }
                        AdsProvider.STARTAPP.name -> {
                            StartAppUtils.showRewardAds(callback)
                        }
                    }
                }

                // Declining only closes the dialog, so callback is not run.
                dialog.setNegativeButton(activity.getString(R.string.dialog_reward_button2)) {
                    dialog.dismiss()
                }

                dialog.show()
            }else{
                callback.invoke()
            }
        }
    }

    fun showBanner(activity: Activity, view : ViewGroup){
        // Banners load only when interstitial_enable is 1. An unmatched provider leaves the
        // container view untouched.
        if(modelAdmob!!.interstitial_enable == 1) {
            when (modelAdmob!!.provider) {
                AdsProvider.ADMOB.name -> {
                    AdmobUtils.loadBannerAds(activity, view)
                }
                AdsProvider.APPLOVIN.name -> {
                    ApplovinUtils.loadBannerAds(activity, view)
                }
                AdsProvider.IRONSOURCE.name -> {
                    IronSourceUtils.loadBannerAds(activity, view)
                }
                AdsProvider.STARTAPP.name -> {
                    StartAppUtils.loadBannerAds(activity, view)
                }
            }
        }
    }

}
