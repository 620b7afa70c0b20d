/*
 * Renders a DiscoverRandom as a titled two-column grid nested inside the outer list. Each bind
 * replaces the inner RecyclerView's layout manager and MultiTypeAdapter, registers
 * DiscoverRandomItemViewBinder for ISARRandomInfo, then hands the item's datas to that adapter.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mitazo.ar.R
import com.mitazo.ar.databinding.ItemDiscoverContentBinding
import com.albeno.sdk.model.ISARRandomInfo
import com.yixun.chime.widge.SpaceGridDecoration

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class DiscoverRandomViewBinder : ItemViewBinder<DiscoverRandom, DiscoverRandomViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DiscoverRandomViewBinder.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemDiscoverContentBinding>(LayoutInflater.from(parent.context),
                R.layout.item_discover_content, parent, false);

        // Added here, once per holder, because addItemDecoration appends; doing it on each bind
        // would stack spacing on recycled holders.
        binding.rvContent.addItemDecoration(SpaceGridDecoration(15, 2))
        return DiscoverRandomViewBinder.ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: DiscoverRandomViewBinder.ViewHolder, item: DiscoverRandom) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding: ItemDiscoverContentBinding, itemView : View?) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: DiscoverRandom) {
            binding.title.text = item.title
            // With nested scrolling off, the outer list scrolls the grid as part of its own
            // content instead of the grid taking the gesture.
            binding.rvContent.setNestedScrollingEnabled(false)

            var manager = GridLayoutManager(binding.root.context, 2)
            // Auto-measure lets the grid wrap its content height, so every item is laid out inside
            // the outer row.
            manager.setAutoMeasureEnabled(true);
            binding.rvContent.setLayoutManager(manager)

            val adapter = MultiTypeAdapter()
            // Every element of datas is an ISARRandomInfo, so this one registration covers the
            // whole list.
            adapter.register(ISARRandomInfo::class.java, DiscoverRandomItemViewBinder())
            binding.rvContent.setAdapter(adapter)
            adapter.setItems(item.datas)
            // The adapter is new on each bind, so the full refresh draws the current item's list.
            adapter.notifyDataSetChanged()
            binding.executePendingBindings()
        }
    }
}
