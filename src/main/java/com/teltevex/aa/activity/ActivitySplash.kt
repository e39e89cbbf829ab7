/*
 * Shows a splash screen that loads the ad configuration from the server, stores it for the ad
 * helpers, then loads the app settings to set up push messaging, and finally opens MainActivity.
 * The settings request starts only inside the ad callback, so the two requests run one after the
 * other and never overlap. Blocking network calls run under corIo, while parsing and the callbacks
 * run under corMain because they start activities. The app-open ad is shown only when the ad
 * config enables it for the ADMOB provider; otherwise MainActivity opens directly.
 */
package com.teltevex.aa.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.teltevex.aa.Config
import com.teltevex.aa.ads.OpenAds
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.base.corIo
import com.teltevex.aa.base.corMain
import com.teltevex.aa.databinding.ActivitySplashBinding
import com.teltevex.aa.enum_.AdsProvider
import com.teltevex.aa.model.ModelAdmob
import com.teltevex.aa.model.ModelSettings
import com.teltevex.aa.utils.AdsUtils

class ActivitySplash : BaseActivity<ActivitySplashBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window draw past the screen's layout limits, so the splash can also cover the
        // system bar areas.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // The ad config is loaded first, then the app settings
        val onAdmob: (ModelAdmob?) -> Unit = { model ->
            // Without an ad config (the request failed) no provider is named, so no ads show.
            AdsUtils.modelAdmob = model ?: ModelAdmob()

            val onSettings: (ModelSettings?) -> Unit = { settings ->
                OneSignal.initWithContext(this@ActivitySplash)
                settings?.onesignal_id?.let { OneSignal.setAppId(it) }

                if (model?.open_enable == 1 && model.provider == AdsProvider.ADMOB.name) {
                    // Here navigation is handed to OpenAds, so MainActivity opens only when
                    // OpenAds invokes the trailing callback.
                    OpenAds(
                        App.instance,
                        model.admob_open,
                        Config.blockedActivityFromOpenAds,
                        this@ActivitySplash,
                    ) {
                        startActivity(
                            Intent(
                                this@ActivitySplash,
                                MainActivity::class.java
                            )
                        )
                        // Finishing removes the splash from the back stack, so Back in
                        // MainActivity does not return here.
                        finish()
                    }
                } else {
                    // Reached for a null config, open ads disabled, or any other provider name.
                    startActivity(
                        Intent(
                            this@ActivitySplash,
                            MainActivity::class.java
                        )
                    )
                    finish()
                }
            }

            corIo {
                try {
                    // responseString blocks until the reply arrives and returns request, response
                    // and result; only the result is used.
                    val (_, _, result) = Fuel.get("${Config.SERVER_URL}/api/settings").responseString()
                    when (result) {
                        is Result.Success -> {
                            corMain {
                                // A null result from Gson passes through as null settings, and
                                // then no OneSignal app id is set.
                                val settings = Gson().fromJson(result.value.replace("/null/i", "\"\""), ModelSettings::class.java)
                                onSettings(settings)
                            }
                        }
                        is Result.Failure -> corMain { onSettings(null) }
                    }
                } catch (e: Exception) {
                    // NOTHING
                }
            }
        }

        // Ad config request; its callback starts the settings request.
        corIo {
            try {
                val (_, _, result) = Fuel.get("${Config.SERVER_URL}/api/admob").responseString()
                when (result) {
                    is Result.Success -> {
                        corMain {
                            val model = Gson().fromJson(result.value.replace("/null/i", "\"\""), ModelAdmob::class.java)
                            // The model may be null, and onAdmob then stores an empty ModelAdmob.
                            onAdmob(model)
                        }
                    }
                    is Result.Failure -> corMain { onAdmob(null) }
                }
            } catch (e: Exception) {
                // NOTHING
            }
        }
    }
}
