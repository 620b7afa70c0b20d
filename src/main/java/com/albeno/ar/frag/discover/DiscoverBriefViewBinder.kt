/*
 * Renders a DiscoverBrief as a titled, clickable section whose inner list is fed by a
 * DiscoverTopPraisedAdapter. onCreateViewHolder inflates the data-bound layout once per holder.
 * Each bind then builds a fresh adapter from the item's datas, picks a list type from the title,
 * and wires the row click to HomeActivity with that same type.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mitazo.ar.R
import com.mitazo.ar.databinding.ItemDiscoverBriefBinding
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.adapter.DiscoverTopPraisedAdapter

import me.drakeet.multitype.ItemViewBinder

class DiscoverBriefViewBinder : ItemViewBinder<DiscoverBrief, DiscoverBriefViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DiscoverBriefViewBinder.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent's context is used instead of the supplied inflater.
        val binding = DataBindingUtil.inflate<ItemDiscoverBriefBinding>(LayoutInflater.from(parent.context),
                R.layout.item_discover_brief, parent, false);
        return DiscoverBriefViewBinder.ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: DiscoverBriefViewBinder.ViewHolder, item: DiscoverBrief) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding: ItemDiscoverBriefBinding, itemView : View?) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: DiscoverBrief) {
            binding.title.text = item.title
            // list type passed to the adapter and the click handler, chosen by the section title
            var b = 3002
            when(item.title) {
                itemView.context.getString(R.string.view_my_praised) -> b = 3002
                itemView.context.getString(R.string.view_my_history) -> b = 3003
            }
            // A new adapter is built on every bind, so a recycled holder never shows the previous
            // section's items.
            var adapter = DiscoverTopPraisedAdapter(itemView.context, b)
            adapter.clearData()
            adapter.addItemLast(item.datas)
            adapter.notifyDataSetChanged()

            binding.hlvContent.setAdapter(adapter)

            // The item's context is cast to HomeActivity, so this row must be hosted by that
            // activity; the click passes null and the same b given to the adapter.
            binding.rlContent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    (itemView.context as HomeActivity).onPraisedItemClicked(null, b)
                }
            })
            // Flushes pending binding changes now, so the new title is applied before layout
            // instead of on a later frame.
            binding.executePendingBindings()
        }
    }
}
