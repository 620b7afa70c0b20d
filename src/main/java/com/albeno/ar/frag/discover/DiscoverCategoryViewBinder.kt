/*
 * Renders a DiscoverCategory as a heading row by writing its title into a data-bound layout. The
 * holder and binding are created once per recycled view, and bindData runs on every bind.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mitazo.ar.R
import com.mitazo.ar.databinding.ItemDiscoverCategoryBinding

import me.drakeet.multitype.ItemViewBinder

class DiscoverCategoryViewBinder : ItemViewBinder<DiscoverCategory, DiscoverCategoryViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DiscoverCategoryViewBinder.ViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        val binding = DataBindingUtil.inflate<ItemDiscoverCategoryBinding>(LayoutInflater.from(parent.context),
                R.layout.item_discover_category, parent, false);
        return DiscoverCategoryViewBinder.ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: DiscoverCategoryViewBinder.ViewHolder, item: DiscoverCategory) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding: ItemDiscoverCategoryBinding, itemView : View?) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: DiscoverCategory) {
            binding.title.text = item.title
            // Applies the title immediately rather than waiting for the next frame.
            binding.executePendingBindings()
        }
    }
}
