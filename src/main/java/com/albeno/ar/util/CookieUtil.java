package com.albeno.ar.util;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * Logs out by dropping cookies: the editor login is the cookie "editor_id"; every other cookie
 * belongs to the comment (app user) login.
 */
public class CookieUtil {
    private static final String EDITOR_COOKIE = "editor_id";

    public static void clearEditorCookie(EyegicCookieStore cookieStore) {
        keepCookies(cookieStore, false);
    }

    public static void clearCommentCookie(EyegicCookieStore cookieStore) {
        keepCookies(cookieStore, true);
    }

    /**
     * Empties the store and adds back either only the editor cookie or everything but it.
     */
    private static void keepCookies(EyegicCookieStore cookieStore, boolean keepEditor) {
        // Read before clear() so the cookies to keep can be added back from it.
        List<Cookie> cookies = cookieStore.getCookies();
        cookieStore.clear();
        for (Cookie cookie : cookies) {
            // Exact, case-sensitive name match. keepEditor true keeps only "editor_id"; false
            // keeps all others.
            if (EDITOR_COOKIE.equals(cookie.getName()) == keepEditor) {
                cookieStore.addCookie(cookie);
            }
        }
    }
}
