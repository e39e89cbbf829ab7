/*
 * Lists wallpapers from the server's paged /api/wallpaper/download endpoint in a three-column
 * grid, adding a page each time the user scrolls fully to the end and reloading from page 1 on
 * pull-to-refresh. setupRecyclerView requests the first page itself, and setupSwipe is wired
 * afterwards. Requests run inside corIo with their results handled in corMain, where currentPage,
 * lastPage and isLoading are updated; the scroll listener reads those same fields to decide
 * whether to fetch.
 */
package com.teltevex.aa.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.teltevex.aa.Config
import com.teltevex.aa.adapter.AdapterLatest
import com.teltevex.aa.base.BaseFragment
import com.teltevex.aa.base.corIo
import com.teltevex.aa.base.corMain
import com.teltevex.aa.databinding.FragmentBaseBinding
import com.teltevex.aa.model.ModelLatest

class FragmentMostDownload : BaseFragment<FragmentBaseBinding>() {

    private var currentPage = 1
    private var lastPage = 0
    private val adapterLatest = AdapterLatest()
    /**
     * Set before each request and cleared in both the success and failure branches, it keeps
     * repeated scroll events from starting overlapping requests for the same page.
     */
    private var isLoading = false

    override fun onStarted(savedInstanceState: Bundle?) {
        super.onStarted(savedInstanceState)
        setupRecyclerView()
        setupSwipe()
    }

    private fun setupSwipe() {
        getBinding().swipeRefresh.setOnRefreshListener {
            currentPage = 1
            lastPage = 1
            // The grid is emptied at once; the reload of page 1 then replaces the adapter's data
            // when it arrives.
            adapterLatest.clearData()
            setupData()
        }
    }

    private fun setupRecyclerView() {
        val recycler = getBinding().recyclerView
        val manager = GridLayoutManager(requireContext(), 3)
        recycler.layoutManager = manager
        recycler.adapter = adapterLatest
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastItem = manager.itemCount - 1
                // load the next page once the last item is fully visible
                if (lastItem == manager.findLastCompletelyVisibleItemPosition() && canLoad()) {
                    if(!isLoading){
                        setupData(false)
                    }
                }
            }
        })
        // Runs without checking canLoad, since lastPage is still 0 here and only this first reply
        // sets it.
        setupData()
    }

    private fun canLoad(): Boolean {
        return currentPage <= lastPage

    }

    private fun setupData(first: Boolean = true) {
        isLoading = true
        getBinding().swipeRefresh.isRefreshing = true
        val url = "${Config.SERVER_URL}/api/wallpaper/download?page=$currentPage"
        corIo {
            try {
                // responseString without a handler blocks until the reply arrives, so it is called
                // inside the corIo block.
                val (_, _, result) = Fuel.get(url).responseString()
                when (result) {
                    is Result.Success -> {
                        corMain {
                            val model: ModelLatest? =
                                Gson().fromJson(
                                    result.value.replace("/null/i", "\"\""),
                                    ModelLatest::class.java
                                )
                            lastPage = model!!.last_page
                            if (canLoad()) {
                                if (first) {
                                    adapterLatest.setupData(model.data)
                                } else {
                                    adapterLatest.addMoreData(model.data)
                                }
                                // Advances only when the page was accepted, e.g. after page 2 of
                                // last_page 2 it becomes 3, and canLoad then stays false.
                                currentPage ++
                            }
                            isLoading = false
                            getBinding().swipeRefresh.isRefreshing = false
                        }
                    }
                    // a failed request ends the loading state, so a refresh or a scroll can ask again
                    is Result.Failure -> corMain {
                        isLoading = false
                        getBinding().swipeRefresh.isRefreshing = false
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
