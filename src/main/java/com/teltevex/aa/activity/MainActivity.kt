/*
 * Home screen that shows one grid fragment at a time in R.id.container, with each button replacing
 * whatever is there, and opens ActivitySearch. AdsUtils.init runs on every create, before the
 * first fragment is shown.
 */
package com.teltevex.aa.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.teltevex.aa.R
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.databinding.ActivityMainBinding
import com.teltevex.aa.fragment.FragmentLatest
import com.teltevex.aa.fragment.FragmentMostDownload
import com.teltevex.aa.utils.AdsUtils

/**
 * Home: the Latest or the Most downloaded grid, and the way to the search.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdsUtils.init(this)
        binding.buttonLatest.setOnClickListener { show(FragmentLatest()) }
        binding.buttonMostDownload.setOnClickListener { show(FragmentMostDownload()) }
        binding.buttonSearch.setOnClickListener { startActivity(Intent(this, ActivitySearch::class.java)) }
        // Only a first start adds Latest; after recreation the fragment manager restores the
        // fragment that was shown, and a new replace would throw it away.
        if (savedInstanceState == null) show(FragmentLatest())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
