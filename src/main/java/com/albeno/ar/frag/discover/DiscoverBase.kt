package com.albeno.ar.frag.discover

/**
 * Parent of the Discover sections: the tag names the section and orders the list.
 */
open class DiscoverBase(private val tag: Int) {
    fun getTag(): Int = tag

    companion object {
        /**
         * Fixed tags per section: praise 1, history 2, random 3.
         */
        fun getTagPraise(): Int = 1
        fun getTagHistory(): Int = 2
        fun getTagRandom(): Int = 3
    }
}
