/*
 * Displays one image whose URL comes from the required "image" extra, replacing the host name in
 * that URL before Glide loads it.
 */
package com.teltevex.aa.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.databinding.ActivityPreviewBinding

class ActivityPreview : BaseActivity<ActivityPreviewBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.with(this).load(intent.getStringExtra("image")!!.replace("localhost","192.168.1.51")).into(binding.previewImage)
    }

}
