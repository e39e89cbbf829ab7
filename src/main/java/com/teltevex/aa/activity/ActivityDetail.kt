/*
 * Shows a swipeable pager of wallpapers passed in through the intent, starting at the tapped one,
 * with a blurred copy of the current image as the background and a banner ad. Each time a page
 * becomes current, including the first one, it sends a GET to the server's show endpoint with that
 * item's id and reloads the blurred background from the item's image URL.
 */
package com.teltevex.aa.activity

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teltevex.aa.Config
import com.teltevex.aa.adapter.AdapterDetail
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.databinding.ActivityDetailBinding
import com.teltevex.aa.model.ModelLatest
import com.teltevex.aa.utils.AdsUtils
import com.teltevex.aa.utils.NetUtils
import com.teltevex.aa.widget.SliderTransformer
import jp.wasabeef.glide.transformations.BlurTransformation

class ActivityDetail : BaseActivity<ActivityDetailBinding>() {

    private val adapterDetail = AdapterDetail()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewPager()
        AdsUtils.showBanner(this, binding.adsView)
        binding.buttonBack.setOnClickListener { finish() }
    }

    private fun setupViewPager() {
        // Both extras are required: the list must be present and position must index into it, or
        // the lookups below throw.
        val items = intent.getParcelableArrayListExtra<ModelLatest.Data>("item")!!
        val position = intent.getIntExtra("position", 0)

        // The page callback is registered after setCurrentItem, so the initially shown item is
        // reported here rather than by onPageSelected.
        val url = Config.SERVER_URL + "/api/add/show/wallpaper/${items[position].id}"
        NetUtils.get(url)
        loadBackground(items[position].image.replace("localhost","192.168.1.51"))

        binding.viewPager.adapter = adapterDetail
        // With clipping off, neighbouring pages, kept alive by the offscreen limit of 3, can draw
        // outside the pager's padding area beside the current page.
        binding.viewPager.clipToPadding = false
        binding.viewPager.clipChildren = false
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.setPageTransformer(SliderTransformer(3))
        // Data is set before setCurrentItem so that position already exists in the adapter when
        // the pager jumps to it.
        adapterDetail.setupData(items)
        binding.viewPager.setCurrentItem(position, false)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val url = Config.SERVER_URL + "/api/add/show/wallpaper/${items[position].id}"
                NetUtils.get(url)
                loadBackground(items[position].image.replace("localhost","192.168.1.51"))
            }
        })
    }

    /**
     * Requests a thumbnail at one tenth size first, then the full bitmap, and draws it into the
     * background view with a blur of radius 40.
     */
    fun loadBackground(url: String) {
        Glide.with(this)
            .asBitmap()
            .thumbnail(0.1f)
            .load(url)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(40)))
            .into(binding.backgroundImage)

    }


}
