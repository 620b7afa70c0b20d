package com.albeno.ar.widget.webview;

/**
 * Receives what a web page asks of the app: "search", "random", or an action JSON.
 */
public interface OnWebTouchEventListener {
    /**
     * Receives the text unchanged. "search" and "random" arrive as bare words, not JSON.
     */
    void doWebTouchEvent(String json);
}
