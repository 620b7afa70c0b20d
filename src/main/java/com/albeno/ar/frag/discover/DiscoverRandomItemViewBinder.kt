/*
 * Supplies the cell binder for single ISARRandomInfo entries inside the random grid. It inflates
 * item_discover_random once per holder and routes every bind to that holder's bindData.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mitazo.ar.R
import com.mitazo.ar.databinding.ItemDiscoverRandomBinding
import com.albeno.sdk.model.ISARRandomInfo

import me.drakeet.multitype.ItemViewBinder

class DiscoverRandomItemViewBinder : ItemViewBinder<ISARRandomInfo, DiscoverRandomItemViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DiscoverRandomItemViewBinder.ViewHolder {
        // Inflated from the parent's context with attachToRoot false, since the grid's
        // RecyclerView attaches each cell itself.
        val binding = DataBindingUtil.inflate<ItemDiscoverRandomBinding>(LayoutInflater.from(parent.context),
                R.layout.item_discover_random, parent, false);

        return DiscoverRandomItemViewBinder.ViewHolder(binding, binding.root)
    }

    /**
     * Called for each grid cell as it scrolls into view or is recycled.
     */
    override fun onBindViewHolder(holder: DiscoverRandomItemViewBinder.ViewHolder, item: ISARRandomInfo) {
        holder.bindData(item)
    }

    class ViewHolder(private val binding: ItemDiscoverRandomBinding, itemView : View?) : RecyclerView.ViewHolder(itemView) {
        fun bindData(info: ISARRandomInfo) {
            // nothing is bound for a single item
        }
    }
}
