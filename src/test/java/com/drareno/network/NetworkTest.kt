/*
 * Checks that a Retrofit service built from the Koin-provided HttpClientBuilder sends the app's
 * identifying headers plus any added header, and replays a cookie the server set. A local HTTP
 * server records each request's headers and answers with a session cookie and a JSON body, and two
 * calls show the cookie appearing only on the second. A second test covers when checkResult
 * returns the result and when it throws.
 */
package com.drareno.network

import com.drareno.network_api.HttpClientBuilder
import com.drareno.network_api.ServerResult
import com.drareno.network_api.checkResult
import com.drareno.network_api.create
import com.sun.net.httpserver.Headers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.context.GlobalContext
import retrofit2.http.GET
import ru.solvaro.sapp.AppTest

/**
 * Has a single GET on the relative path "probe", resolved against the base URL that the test sets.
 */
private interface ProbeApi {
    @GET("probe")
    suspend fun probe(): ServerResult<String?>
}

class NetworkTest : AppTest() {
    @Test
    fun requestsCarryTheAppHeadersAndTheServersCookies() {
        // The stub server keeps no request headers, so a tiny server here records them.
        val seen = mutableListOf<Headers>()
        // Each request's headers are kept in arrival order, and each reply sets a session cookie
        // and carries a body whose result is "ok".
        val server = localServer { exchange ->
            seen += exchange.requestHeaders
            exchange.responseHeaders.add("Set-Cookie", "session=s1; Path=/")
            val body = """{"result":"ok"}""".toByteArray()
            // The declared length equals the body size, so the client reads exactly those bytes.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Points sapp.base_url at the local server's port before the builder is fetched and the
        // service created.
        System.setProperty("sapp.base_url", "http://localhost:${server.address.port}/")
        val builder = GlobalContext.get().get<HttpClientBuilder>()
        builder.addHeader("token", "t1")
        val api = builder.create<ProbeApi>()
        // Two calls are made: the first receives Set-Cookie, and the second should send it back.
        runBlocking { repeat(2) { assertEquals("ok", api.probe().checkResult()) } }
        // This needs at least two recorded requests.
        val (first, second) = seen
        assertEquals("test-device", first.getFirst("user_app_id"))
        assertEquals(android.os.Build.MANUFACTURER, first.getFirst("user_phone"))
        // This is the app's own version name; no newer version is served in this test.
        assertEquals("2.0.11", first.getFirst("app_version"))
        assertEquals("false", first.getFirst("is_debug"))
        assertEquals("t1", first.getFirst("token"))
        // The first request has no cookie yet. The second sends only name=value, without the Path
        // attribute.
        assertEquals(null, first.getFirst("Cookie"))
        assertEquals("session=s1", second.getFirst("Cookie"))
    }

    @Test
    fun checkResultThrowsUnlessStatusIs200WithAResult() {
        // With the default status and a non-null result, the result is returned as is.
        assertEquals("x", ServerResult("x").checkResult())
        // A 500 status throws even though a result is present, and a null result throws too.
        assertThrows(IllegalStateException::class.java) { ServerResult("x", 500, "boom").checkResult() }
        assertThrows(IllegalStateException::class.java) { ServerResult<String?>(null).checkResult() }
    }
}
