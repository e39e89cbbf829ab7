/*
 * Subclasses supply viewHolder to inflate a row and convert to bind one item; this class owns the
 * list in data and sends the change notifications. context is a lateinit filled in
 * onAttachedToRecyclerView, so convert and click handlers can use it only after the adapter is
 * attached.
 */
package com.teltevex.aa.base

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A RecyclerView adapter over [data]; subclasses create the holder and bind one item.
 */
abstract class BaseRVAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<BaseViewHolder<VB>>() {

    val data = ArrayList<T>()
    lateinit var context: Context

    abstract fun viewHolder(parent: ViewGroup): BaseViewHolder<VB>

    abstract fun convert(binding: VB, item: T, position: Int)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) =
        convert(holder.binding, data[position], position)

    override fun getItemCount() = data.size

    fun setupData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addMoreData(list: List<T>) {
        // The start index is taken before adding: with 8 items and a page of 4, rows 8 to 11 are
        // reported as inserted.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
