/*
 * Checks that the analytics actions offer a new version only when the stub server's code exceeds
 * the installed one. Each installed code gets its own Koin application, so no state crosses
 * between cases.
 */
package com.drareno.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.drareno.analytics.di.analyticsModule
import com.drareno.analytics_api.AnalyticsActions
import com.drareno.analytics_api.AppType
import com.drareno.network.di.networkModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import ru.solvaro.sapp.AppTest
import java.io.File

class AnalyticsTest : AppTest() {
    /**
     * The stub offers code 20011, version 2.0.11 and app.apk, and the test expects that file under
     * files/ at the server's baseUrl.
     */
    private val server = serve(20011, "2.0.11", File("app.apk"))

    /** The app's modules, built for an installed [versionCode], against the stub's offer of 20011. */
    private fun actions(versionCode: Int) = koinApplication {
        androidContext(ApplicationProvider.getApplicationContext<Context>())
        modules(networkModule, analyticsModule(versionCode))
    }.koin.get<AnalyticsActions>()

    @Test
    fun onlyAHigherServerVersionCodeIsOffered() {
        // Traced: an installed 20010 is below 20011, so an update is offered; 20011 and 20012 get
        // no offer.
        val offers = listOf(20010, 20011, 20012).associateWith { code ->
            val actions = actions(code)
            // Nothing is offered before setup.
            assertFalse(actions.getNewAppVersion().isValid)
            runBlocking { actions.setup(AppType.TASKS) }
            actions.getNewAppVersion()
        }
        assertEquals(mapOf(20010 to true, 20011 to false, 20012 to false), offers.mapValues { it.value.isAvailable })
        assertEquals("2.0.11", offers.getValue(20010).version)
        assertEquals("${server.baseUrl}files/app.apk", offers.getValue(20010).file)
    }
}
