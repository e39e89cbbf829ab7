/*
 * Robolectric checks of AdsUtils on an ActivitySettings screen, changing AdsUtils.modelAdmob
 * between calls. An interstitial must always pass control on, for every enum name and for an
 * unknown one. A reward must be granted at once when the provider is DISABLE or reward_enable is
 * 0; otherwise it must open the "Premium wallpaper" dialog, which must close on either button or
 * on cancel without granting anything.
 */
package com.teltevex.aa

import com.teltevex.aa.activity.ActivitySettings
import com.teltevex.aa.dialog.BaseDialog
import com.teltevex.aa.enum_.AdsProvider
import com.teltevex.aa.model.ModelAdmob
import com.teltevex.aa.utils.AdsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Jobs 15 and 16: AdsUtils routes each call to the provider named; the stand-ins show no ad. */
class AdsUtilsTest : AppTest() {

    @Test
    fun interstitialHandsOnForEveryProviderAndWithAdsOffOrUnknown() {
        val activity = launch(ActivitySettings::class.java)
        // Adding "UNKNOWN" checks that a name outside the enum still lets the callback run.
        for (provider in AdsProvider.values().map { it.name } + "UNKNOWN") {
            AdsUtils.modelAdmob = ModelAdmob(provider = provider)
            var shown = false
            AdsUtils.showInterstitial(activity) { shown = true }
            assertTrue(provider, shown)
        }
    }

    @Test
    fun rewardIsGrantedWithAdsOrRewardsOffAndElseAskedFor() {
        val activity = launch(ActivitySettings::class.java)
        var granted = 0
        AdsUtils.modelAdmob = ModelAdmob(provider = "DISABLE", reward_enable = 1)
        AdsUtils.showReward(activity) { granted++ }
        AdsUtils.modelAdmob = ModelAdmob(provider = "ADMOB", reward_enable = 0)
        AdsUtils.showReward(activity) { granted++ }
        assertEquals(2, granted)

        AdsUtils.modelAdmob = ModelAdmob(provider = "ADMOB", reward_enable = 1)
        // 0 means cancelling the dialog. The count stays at 2 because no ad delivers a reward in
        // these runs.
        for (button in listOf(R.id.buttonPositive, R.id.buttonNegative, 0)) {
            AdsUtils.showReward(activity) { granted++ }
            val dialog = ShadowDialog.getLatestDialog() as BaseDialog
            assertEquals("Premium wallpaper", dialog.findViewById<android.widget.TextView>(R.id.title).text)
            if (button == 0) dialog.cancel() else dialog.findViewById<android.view.View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(2, granted)
    }
}
