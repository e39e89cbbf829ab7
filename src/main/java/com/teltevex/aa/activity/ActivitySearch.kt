/*
 * Searches wallpapers by hashtag and shows the results in a three-column grid that loads page by
 * page. Submitting a search from the keyboard resets the page counter, clears the grid and fetches
 * page one; scrolling to the last fully visible item fetches the next page while currentPage has
 * not passed lastPage. Requests run through Fuel inside corIo, and the parsed reply is handed back
 * through corMain, where it updates the adapter, lastPage and the loading state. isLoading stops
 * page requests from overlapping.
 */
package com.teltevex.aa.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import com.teltevex.aa.databinding.ActivitySearchBinding
import com.teltevex.aa.dialog.DialogProgress
import com.teltevex.aa.model.ModelLatest

class ActivitySearch : BaseActivity<ActivitySearchBinding>() {

    private val adapterLatest = AdapterLatest()
    /**
     * This is the next page to request, and it advances only after a page has been applied.
     */
    private var currentPage = 1
    /**
     * This is set when a search is submitted; setupData reads it, so no request may run before the
     * first search.
     */
    private lateinit var search: String
    lateinit var dialogProgress: DialogProgress
    var isLoading = false
    /**
     * It stays 0 until the first reply arrives, so canLoad is false (1 <= 0) and scrolling starts
     * no request before a search.
     */
    var lastPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupButton()
        setupSearchView()
        setupRecyclerView()
        dialogProgress = DialogProgress(this)
        // Pull to refresh only hides the spinner and does not reload.
        binding.swipeRefresh.setOnRefreshListener {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun setupButton() {
        binding.buttonBack.setOnClickListener { finish() }
    }

    private fun setupSearchView() {
        // Both the IME search action and a hardware Enter key-down start a new search.
        binding.searchText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                dialogProgress.show()
                currentPage = 1
                search = v.text.toString()
                // Clearing the list and resetting to page 1 before setupData means the reply
                // replaces the list instead of being appended.
                adapterLatest.clearData()
                setupData()
                hideKeyboard(v)
                binding.searchText.clearFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    private fun setupRecyclerView() {
        val manager = GridLayoutManager(this, 3)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = adapterLatest
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This fires only when the very last item is completely visible; with 30 items,
                // that is position 29.
                if (manager.itemCount - 1 == manager.findLastCompletelyVisibleItemPosition()) {
                    if (canLoad()) {
                        if (!isLoading)
                            setupData(false)
                    }
                }
            }
        })
    }

    /**
     * The first flag chooses between replacing the adapter's list and appending to it.
     */
    fun setupData(first: Boolean = true) {
        binding.swipeRefresh.isRefreshing = true
        isLoading = true
        val url = "${Config.SERVER_URL}/api/wallpaper/hashtag/${Uri.encode(search)}?page=$currentPage"
        // last_page is stored before the check, so a reply is applied only if its page is within
        // range; for example, page 3 with last_page 2 is dropped and currentPage stays 3.
        val onResponse: (ModelLatest) -> Unit = { response ->
            lastPage = response.last_page
            if (canLoad()) {
                if (first) {
                    adapterLatest.setupData(response.data)
                } else {
                    adapterLatest.addMoreData(response.data)
                }
                // Because the counter advances only on an applied page, a failed request retries
                // the same page on the next scroll to the end.
                currentPage++
            }
            binding.swipeRefresh.isRefreshing = false
            isLoading = false
            if (dialogProgress.isShowing)
                dialogProgress.dismiss()
        }
        // Fuel's responseString() without a handler blocks until the reply arrives, so it is
        // wrapped in corIo, and view updates happen only inside corMain.
        corIo {
            try {
                val (_, _, result) = Fuel.get(url).responseString()
                when (result) {
                    is Result.Success -> corMain {
                        onResponse(Gson().fromJson(result.value.replace("/null/i", "\"\""), ModelLatest::class.java))
                    }
                    // A failed request leaves the list as it is and ends the loading state
                    is Result.Failure -> corMain {
                        binding.swipeRefresh.isRefreshing = false
                        isLoading = false
                        dialogProgress.dismiss()
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

    /**
     * This is true while currentPage <= lastPage: with lastPage 5, pages 1 to 5 load, currentPage
     * then becomes 6 and loading stops.
     */
    fun canLoad(): Boolean {
        return currentPage <= lastPage
    }
}
