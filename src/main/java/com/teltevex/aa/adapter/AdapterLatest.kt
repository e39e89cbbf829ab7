/*
 * Each bound cell loads its image through Glide with a placeholder. On tap it runs
 * AdsUtils.showInterstitial, and from that callback it starts ActivityDetail with the whole data
 * list and the cell's index.
 */
package com.teltevex.aa.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.teltevex.aa.R
import com.teltevex.aa.activity.ActivityDetail
import com.teltevex.aa.base.BaseRVAdapter
import com.teltevex.aa.base.BaseViewHolder
import com.teltevex.aa.databinding.ItemLatestBinding
import com.teltevex.aa.model.ModelLatest
import com.teltevex.aa.utils.AdsUtils

/**
 * A grid cell per wallpaper; a tap shows the interstitial, then the detail pager on that item.
 */
class AdapterLatest : BaseRVAdapter<ModelLatest.Data, ItemLatestBinding>() {

    override fun viewHolder(parent: ViewGroup) =
        BaseViewHolder(ItemLatestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(binding: ItemLatestBinding, item: ModelLatest.Data, position: Int) {
        Glide.with(binding.image).load(item.image).placeholder(R.drawable.placeholder).into(binding.image)
        binding.root.setOnClickListener {
            // context is the attached RecyclerView's context and must be an Activity. position is
            // fixed at bind time, so it indexes data as it stood then; for example, cell 1 opens
            // the pager on the second item.
            AdsUtils.showInterstitial(context as Activity) {
                Intent(context, ActivityDetail::class.java)
                    .putParcelableArrayListExtra("item", data)
                    .putExtra("position", position)
                    .let(context::startActivity)
            }
        }
    }
}
