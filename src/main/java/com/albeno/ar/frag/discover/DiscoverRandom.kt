/*
 * Section entry pairing a title with random-info items shown as a grid.
 */
package com.albeno.ar.frag.discover

import com.albeno.sdk.model.ISARRandomInfo

data class DiscoverRandom(val tagR : Int, val title : String, val datas : List<ISARRandomInfo>) : DiscoverBase(tagR)
