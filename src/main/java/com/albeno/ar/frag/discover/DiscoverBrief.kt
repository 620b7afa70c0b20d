/*
 * Section entry holding a title and a list of ISARRandomInfo items.
 */
package com.albeno.ar.frag.discover

import com.albeno.sdk.model.ISARRandomInfo

data class DiscoverBrief(val tagC : Int, val title : String, val datas : List<ISARRandomInfo>) : DiscoverBase(tagC)
