// Stand-in for SlideBack (com.oubowu.slideback) com.oubowu.slideback.callbak.OnSlideListenerAdapter:
// told the slid-out fraction (0..1) while the screen is swiped back.
package com.oubowu.slideback.callbak;

public class OnSlideListenerAdapter {
    public void onSlide(float percent) {
    }
}
