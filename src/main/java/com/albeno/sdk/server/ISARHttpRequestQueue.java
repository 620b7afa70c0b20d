/*
 * Holds the command enum that tags requests; START_AR_SEARCH is its only value.
 */
package com.albeno.sdk.server;

/**
 * 请求队列中的请求类型
 */
public class ISARHttpRequestQueue {

    public enum ISARCommand {
        START_AR_SEARCH
    }
}
