package com.drareno.network

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Keeps the cookies the server sets in memory, for as long as the client lives, and sends back
 * those that match a request's URL and have not expired. A new cookie replaces the one of the
 * same name, domain and path.
 */
class CookieJar : okhttp3.CookieJar {
    private val cookies = mutableListOf<Cookie>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies += cookie
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        cookies.removeAll { it.expiresAt < System.currentTimeMillis() }
        return cookies.filter { it.matches(url) }
    }
}
