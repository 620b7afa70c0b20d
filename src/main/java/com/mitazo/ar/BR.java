package com.mitazo.ar;

/**
 * Data-binding variable ids, as the data binding compiler generates them: item_brand_header_brief
 * declares the one variable, brief (a BrandBrief).
 */
public class BR {
    public static final int _all = 0;
    /**
     * _all (0) stands for every variable. Ids must match what the bindings' setVariable accepts.
     */
    public static final int brief = 1;
}
