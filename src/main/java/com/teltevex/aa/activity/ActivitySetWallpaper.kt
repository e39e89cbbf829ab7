/*
 * Decodes the "image" extra to a Bitmap through a Glide CustomTarget and passes it to
 * WallpaperManager when the user asks. onResourceReady is the only place that fills the preview,
 * enables the button and attaches its listener, so every tap carries the bitmap captured in that
 * closure.
 */
package com.teltevex.aa.activity

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.teltevex.aa.R
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.databinding.ActivitySetWallpaperBinding

/**
 * Shows the picture of extra "image"; its button, enabled once the picture is loaded, sets it as
 * the wallpaper.
 */
class ActivitySetWallpaper : BaseActivity<ActivitySetWallpaperBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disabled before the request starts, so a tap while the picture is still loading does
        // nothing.
        binding.buttonSet.isEnabled = false
        Glide.with(this).asBitmap().load(intent.getStringExtra("image")).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                binding.image.setImageBitmap(resource)
                binding.buttonSet.isEnabled = true
                binding.buttonSet.setOnClickListener { applyWallpaper(resource) }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * On success it toasts and finishes the screen; any exception from setBitmap shows an error
     * toast and leaves the screen open for another try.
     */
    private fun applyWallpaper(bitmap: Bitmap) {
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap)
            App.toast(getString(R.string.wallpaper_set))
            finish()
        } catch (e: Exception) {
            App.toast(getString(R.string.something_error))
        }
    }
}
