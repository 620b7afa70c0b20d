/*
 * Section entry that carries only a heading title for the discover list.
 */
package com.albeno.ar.frag.discover

data class DiscoverCategory(val tagC: Int, val title : String) : DiscoverBase(tagC)
