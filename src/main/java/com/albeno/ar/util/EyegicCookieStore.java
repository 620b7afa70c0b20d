/*
 * A process-wide singleton mirrors every cookie in a LinkedHashMap and in the preferences file.
 * The constructor loads all stored entries once; after that, each add, expiry sweep and clear
 * updates the map and the file together. All public methods synchronize on the instance, so the
 * map is only touched under its lock, and getCookies hands out a copy.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's cookies, kept in memory and in the SharedPreferences file "eyegic_cookie_store" (one
 * entry per cookie, keyed by name, domain and path), so a login survives a restart.
 */
public class EyegicCookieStore implements CookieStore {
    private static final String PREFS_NAME = "eyegic_cookie_store";

    private static EyegicCookieStore instance;

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

    /**
     * Synchronized so that concurrent first calls create only one store. Keeping the application
     * context stops the singleton from holding on to the caller's activity or service.
     */
    public static synchronized EyegicCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new EyegicCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    private EyegicCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each value is a JSON string written by encode; an entry that decode cannot parse is
        // skipped and not loaded into the map.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                cookies.put(entry.getKey(), decode((String) entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces a cookie of the same name, domain and path; an already expired cookie only removes
     * the stored one.
     */
    @Override
    public synchronized void addCookie(Cookie cookie) {
        String key = keyOf(cookie);
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            // Putting an existing key keeps its original place in the LinkedHashMap, so getCookies
            // returns cookies in first-insertion order.
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // A copy, so callers can iterate it while other threads add or clear cookies.
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        // One editor collects every removal and is applied once after the loop; Iterator.remove
        // drops entries without a ConcurrentModificationException on the map.
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                it.remove();
                editor.remove(entry.getKey());
                removed = true;
            }
        }
        editor.apply();
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        // Clears every entry of the preferences file, not only the keys held in the map.
        prefs.edit().clear().apply();
    }

    private static String keyOf(Cookie cookie) {
        // String concatenation turns a null domain or path into the text null; for example, a
        // cookie named sid with no domain and path / gets the key sid|null|/.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private static String encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.isSecure());
            // A cookie without an expiry date gets no expiry key, so decode leaves its expiry
            // null.
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static Cookie decode(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        // JSONObject.put drops a key whose value is null, so optString with a null fallback
        // restores a null value, domain or path; a missing secure flag reads as false.
        BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
        cookie.setDomain(json.optString("domain", null));
        cookie.setPath(json.optString("path", null));
        cookie.setSecure(json.optBoolean("secure"));
        if (json.has("expiry")) {
            cookie.setExpiryDate(new Date(json.getLong("expiry")));
        }
        return cookie;
    }
}
