/*
 * Inflates a data-binding layout for subclasses. The framework onCreateView stores the binding in
 * mBinding and then calls the one-argument onCreateView hook, so the subclass can use the binding
 * before the root view is returned.
 */
package com.albeno.ar.frag.discover

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.albeno.ar.frag.BaseFragment

/**
 * DataBinding --- Fragment 封装
 *
 */
abstract class BaseBingingFragment<B : ViewDataBinding> : BaseFragment() {
    lateinit var mBinding: B
    /**
     * Calling this before onCreateView throws, because the lateinit field is still unset.
     */
    @JvmName("getBinding") fun getMBinding(): B? = mBinding

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        onCreateView(savedInstanceState)
        return mBinding.getRoot()
    }

    /**
     * 布局id
     */
    abstract fun getLayoutId(): Int

    // 绑定创建完成后回调
    abstract fun onCreateView(savedInstanceState: Bundle?)
}
