package com.albeno.ar.frag.discover

/**
 * Brand Brief data
 */
data class BrandBrief(val title: String,
                 val detail: String,
                 val tel: String ,
                 val addr: String)
