/*
 * Plays the video at the URI in the "image" extra in a VideoView, muted and looping, starting as
 * soon as the player has prepared.
 */
package com.teltevex.aa.activity

import android.os.Bundle
import android.net.Uri
import android.widget.MediaController
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.databinding.ActivityPreviewVideoBinding

class ActivityPreviewVideo : BaseActivity<ActivityPreviewVideoBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupVideoPlayer()
    }

    private fun setupVideoPlayer() {
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)
        // No controller is attached to the view, so the screen offers no pause or seek controls.
        binding.videoView.setMediaController(null)
        binding.videoView.setVideoURI(Uri.parse(intent.getStringExtra("image")))
        binding.videoView.requestFocus()
        // Volume and looping are set on the MediaPlayer here because it is handed over only once
        // preparation completes.
        binding.videoView.setOnPreparedListener {
            it.setVolume(0f, 0f)
            it.isLooping = true
            it.start()
        }
    }

}
