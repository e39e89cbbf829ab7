/*
 * Shows a three-column grid of wallpapers for the hashtag passed in the intent, loading pages from
 * the server as the user scrolls. currentPage is the next page to request, lastPage is taken from
 * each response, and isLoading keeps scroll events from starting a second request while one is
 * running. A swipe refresh resets paging, clears the adapter and reloads from page 1.
 */
package com.teltevex.aa.activity

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.teltevex.aa.Config
import com.teltevex.aa.adapter.AdapterLatest
import com.teltevex.aa.base.BaseActivity
import com.teltevex.aa.base.corIo
import com.teltevex.aa.base.corMain
import com.teltevex.aa.databinding.ActivityWallpaperListBinding
import com.teltevex.aa.model.ModelLatest

class ActivityWallpaperHashtag : BaseActivity<ActivityWallpaperListBinding>() {

    private lateinit var hashtag: String
    private val adapterLatest = AdapterLatest()

    private var currentPage = 1
    private var lastPage = 0
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "hashtag" extra is required; a missing extra throws here.
        hashtag = intent.getStringExtra("hashtag")!!
        setupRecyclerView()
        setupSwipe()

        // For example, the hashtag "sunset" gives the title "#sunset".
        binding.toolbar.title = "#" + hashtag
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen; the event still goes on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupSwipe() = with(binding) {
        swipeRefresh.setOnRefreshListener {
            // Paging is reset before the adapter is cleared, and setupData's default first=true
            // then replaces the list instead of appending.
            currentPage = 1
            lastPage = 1
            adapterLatest.clearData()
            setupData()
        }
    }

    private fun setupRecyclerView() = with(binding) {
        recyclerView.apply {
            val gridLayoutManager = GridLayoutManager(this@ActivityWallpaperHashtag, 3)
            layoutManager = gridLayoutManager
            adapter = adapterLatest
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Fires only when the last item is fully visible; with 30 items, position 29
                    // must show completely.
                    if (gridLayoutManager.itemCount - 1 == gridLayoutManager.findLastCompletelyVisibleItemPosition()) {
                        if (canLoad() && !isLoading) {
                            setupData(false)
                        }
                    }
                }
            })
        }

        // The first load goes out directly, since canLoad is false until a response sets lastPage.
        setupData()
    }

    fun setupData(first: Boolean = true) {
        // Set before the request, so scroll events made while it runs start no duplicate.
        isLoading = true
        binding.swipeRefresh.isRefreshing = true

        // Uri.encode escapes the tag, so "my tag" at page 2 becomes
        // "/api/wallpaper/hashtag/my%20tag?page=2".
        val url = Config.SERVER_URL + "/api/wallpaper/hashtag/" + Uri.encode(hashtag) + "?page=" + currentPage
        corIo {
            try {
                val (_, _, result) = Fuel.get(url).responseString()
                when (result) {
                    is Result.Success -> {
                        corMain {
                            val model = Gson().fromJson(result.value.replace("/null/i", "\"\""), ModelLatest::class.java)
                            // lastPage is updated first, so canLoad checks against the page count
                            // in this reply.
                            lastPage = model!!.last_page

                            // With currentPage 3 and lastPage 2 the data is dropped and
                            // currentPage stays 3, so later scrolls request nothing.
                            if (canLoad()) {
                                if (first) adapterLatest.setupData(model.data) else adapterLatest.addMoreData(model.data)

                                // Advances only after a page is shown, so the next scroll asks for
                                // the following page.
                                currentPage += 1
                            }
                            isLoading = false
                            binding.swipeRefresh.isRefreshing = false
                        }
                    }
                    is Result.Failure -> corMain {
                        // A failed request leaves the list as it is and ends the loading state
                        isLoading = false
                        binding.swipeRefresh.isRefreshing = false
                    }
                }
            } catch (e: Exception) {
                // NOTHING
            }
        }
    }

    /**
     * True while the next page to request is within the last page the server reported.
     */
    fun canLoad() = currentPage <= lastPage
}
