/*
 * Pairs a title with random-info items and, unlike the sections, carries no tag.
 */
package com.albeno.ar.frag.discover

import com.albeno.sdk.model.ISARRandomInfo

data class DiscoverRandomItem(val title : String, val datas : List<ISARRandomInfo>)
