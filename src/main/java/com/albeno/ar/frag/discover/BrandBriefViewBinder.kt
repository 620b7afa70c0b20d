/*
 * Shows a BrandBrief as a list row through data binding. onCreateViewHolder inflates the row
 * binding and wraps it in a ViewHolder. onBindViewHolder then passes each item to bindData, which
 * attaches the click actions and binds the item into the layout.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mitazo.ar.R
import com.mitazo.ar.databinding.ItemBrandHeaderBriefBinding
import com.albeno.ar.util.EyegicTouchActionUtil
import com.albeno.ar.widget.webview.WebViewActivity
import me.drakeet.multitype.ItemViewBinder

/**
 * ItemViewBinder（Item布局与数据相匹配） --- 品牌简介Item
 */
class BrandBriefViewBinder : ItemViewBinder<BrandBrief, BrandBriefViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BrandBriefViewBinder.ViewHolder {
        val binding: ItemBrandHeaderBriefBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_brand_header_brief, parent, false)
        return BrandBriefViewBinder.ViewHolder(binding, binding.getRoot())
    }

    override fun onBindViewHolder(holder: BrandBriefViewBinder.ViewHolder, item: BrandBrief) {
        holder.bindData(item)
    }

    /**
     * 继承RecyclerView.ViewHolder，包含ViewDataBinding的实例，用于数据与控件的绑定
     */
     class ViewHolder(private val binding: ItemBrandHeaderBriefBinding, itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Listeners are set again on each bind and replace the earlier ones, so a recycled holder
         * acts on its new row.
         */
        fun bindData(item: BrandBrief) {
            // The click reads the view's current text rather than the item, so it dials whatever
            // the binding last displayed.
            binding.tvTelDetail.setOnClickListener {
                EyegicTouchActionUtil.touchPhoneEvent(itemView.getContext(),
                        binding.tvTelDetail.text.toString())
            }
            binding.tvAddrDetail.setOnClickListener {
                // The displayed address is appended to a fixed map-search URL and opened in the
                // in-app web view under a loading title.
                val url =  "http://m.amap.com/search/mapview/keywords=" + binding.tvAddrDetail.text.toString()
                WebViewActivity.loadUrl(itemView.getContext(), url,
                        itemView.getContext().getString(R.string.ar_title_loading), null)
            }

            // 把数据与布局中声明的变量绑定到一起
            binding.setVariable(1, item)
            // 立即执行待处理的绑定
            binding.executePendingBindings()
        }
    }
}
