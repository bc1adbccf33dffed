package ru.solvaro.sapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StubServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Drives Compose screens through their semantics tree (the ui-test libraries are not served here).
 * Each Robolectric test gets a new SuperApp, so Koin is stopped after every test. Robolectric's
 * device has no Android ID, which every request sends, so one is set first.
 *
 * Compose's frame dispatcher is static: a frame still pending when a test ends (an endless animation,
 * a screen still opening) would never run, and the next test's screens would never recompose. So
 * every activity set up through [start] is closed after the test and the looper drained; then the
 * servers of [serve] and [localServer] stop.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun setAndroidId() {
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    }

    private val started = mutableListOf<ActivityController<*>>()

    /** Sets up [type] with [intent]; it is closed after the test. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { started += it }

    fun start(intent: Intent? = null) = start(MainActivity::class.java, intent)

    private val servers = mutableListOf<StubServer>()

    /** Starts a stub server offering [versionCode] as [versionName] with [apk] and points the app at it. */
    fun serve(versionCode: Int = BuildConfig.VERSION_CODE, versionName: String = BuildConfig.VERSION_NAME, apk: File = File.createTempFile("app", ".apk").apply { deleteOnExit() }) =
        StubServer(versionCode, versionName, apk).start().also {
            System.setProperty("sapp.base_url", it.baseUrl)
            servers += it
        }

    private val localServers = mutableListOf<HttpServer>()

    /** Starts an HTTP server on the loopback address that answers every path with [handle]; it stops after the test. */
    fun localServer(handle: HttpHandler): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/", handle)
            start()
            localServers += this
        }

    @After
    fun stopApp() {
        started.forEach { it.pause().stop().destroy() }
        idle()
        servers.forEach { it.stop() }
        localServers.forEach { it.stop(0) }
        stopKoin()
    }
}

/** Runs the main looper for [millis] of its clock, a few steps at a time, with real time for worker threads. */
fun idle(millis: Long = 500) {
    repeat(5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 5))
        Thread.sleep(10)
    }
}

fun View.composeRoots(): List<ViewRootForTest> = when {
    this is ViewRootForTest -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
    else -> emptyList()
}

/**
 * Runs Compose's pending measure and layout. On a device what changed after the first layout (nodes
 * added, a move without a new size) is laid out in the next draw pass, which Robolectric never runs.
 */
fun Activity.laidOut() = apply { window.decorView.composeRoots().forEach { it.measureAndLayoutForTest() } }

/** Every semantics node of the activity's compositions, merged as a user sees them. */
fun Activity.nodes(): List<SemanticsNode> {
    fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    return window.decorView.composeRoots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }
}

fun SemanticsNode.label(): String = (
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)
    ).joinToString(" ")

/** Every text and content description on screen. */
fun Activity.texts(): List<String> = nodes().map { it.label() }.filter { it.isNotEmpty() }

fun Activity.shows(text: String) = texts().any { text in it }

/** Idles until [text] shows, up to [millis] of looper time. */
fun Activity.waitFor(text: String, millis: Long = 10_000): Activity {
    var waited = 0L
    while (!shows(text)) {
        check(waited < millis) { "\"$text\" not shown; on screen: ${texts()}" }
        idle(200)
        waited += 200
    }
    return this
}

private fun Activity.node(text: String): SemanticsNode =
    nodes().lastOrNull { text in it.label() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        ?: nodes().lastOrNull { text in it.label() }?.let { n ->
            generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
        }
        ?: error("nothing clickable with \"$text\"; on screen: ${texts()}")

/** Clicks the clickable node that shows [text] (or whose child shows it), then idles. */
fun Activity.click(text: String): Activity {
    node(text).config[SemanticsActions.OnClick].action!!.invoke()
    idle()
    return this
}

/** Types [value] into the text field that shows [text] (its label, placeholder or current value). */
fun Activity.type(text: String, value: String): Activity {
    val field = nodes().lastOrNull { text in it.label() && it.config.getOrNull(SemanticsActions.SetText) != null }
        ?: nodes().last { text in it.label() }.let { n -> generateSequence(n) { it.parent }.first { it.config.getOrNull(SemanticsActions.SetText) != null } }
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    idle()
    return this
}
