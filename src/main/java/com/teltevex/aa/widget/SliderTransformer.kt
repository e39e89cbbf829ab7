/*
 * position is a page's offset from the current page: 0 is the current page, negative pages are
 * being left, and positive pages are stacked behind.
 */
package com.teltevex.aa.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Stacks the pages after the current one behind it, each smaller and a little offset, so that up to
 * [offscreenPageLimit] pages show at once; the current page slides away as it is left.
 */
class SliderTransformer(private val offscreenPageLimit: Int) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.elevation = -abs(position)
        if (position <= 0f) {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
            page.alpha = 1f + position
        } else {
            // With offscreenPageLimit 3, a page at 1 is scaled to 0.9 and sits 24 dp right of the
            // current page; at 2 it is scaled to 0.8 and sits 48 dp right; from 3 on its alpha is
            // 0.
            val scale = 1f - SCALE_STEP * position
            page.scaleX = scale
            page.scaleY = scale
            page.translationX = -page.width * position + OFFSET_STEP * page.resources.displayMetrics.density * position
            page.alpha = (offscreenPageLimit - position).coerceIn(0f, 1f)
        }
    }

    companion object {
        private const val SCALE_STEP = 0.1f
        private const val OFFSET_STEP = 24f
    }
}
