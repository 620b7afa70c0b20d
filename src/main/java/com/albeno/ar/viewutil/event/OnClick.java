package com.albeno.ar.viewutil.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method m(View) that ViewUtils.inject sets as the click handler of the views with these
 * ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /**
     * Ids of the views to bind. Ids with no view are skipped.
     */
    int[] value();
}
