/*
 * Drives AudioPlayerView, PlaySoundButton and playSound under Robolectric, with the main looper
 * advanced by hand. setUp counts every PCM byte written to the shadow AudioTrack and gives the 10
 * s WAV a duration. playerView composes the view and waits for its callback to set player, and
 * loaded then waits for PCM to arrive. Buttons are found through semantics and clicked by invoking
 * their action, and colours are read from a bitmap of the window. hold pauses ExoPlayer's playback
 * threads mid-play, and release in @After lets them go if a test left them held.
 */
package com.drareno.audio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper.getMainLooper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import com.drareno.system.com.sapp.audio.SyncAudioPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.nodes
import ru.solvaro.sapp.texts
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The audio views composed in a bare activity (no app screen shows them) and the one-shot players,
 * on WAV files written here. Robolectric's AudioTrack takes the PCM that ExoPlayer hands it.
 * Icons are told apart by their placeholder colours: play green, pause amber, stop red.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioTest : AppTest() {
    /**
     * The total PCM bytes reaching AudioTrack across all players; loaded waits on it and
     * playsToTheEnd checks it.
     */
    private val written = AtomicInteger()
    private lateinit var tenSeconds: File
    private lateinit var player: AudioPlayer
    /**
     * Counts calls of the view's player callback, so a test can tell that it fires once.
     */
    private var handedOut = 0
    /**
     * Volatile because the playback threads spin on it while the test thread clears it.
     */
    @Volatile private var held = false

    @Before
    fun setUp() {
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> written.addAndGet(bytes.size) }
        tenSeconds = wav(10_000)
        // The 10000 ms duration comes from this metadata, not from the bytes, and a WAV without it
        // shows 00:00 as its total.
        ShadowMediaMetadataRetriever.addMetadata(tenSeconds.absolutePath, METADATA_KEY_DURATION, "10000")
    }

    @After
    fun release() {
        held = false
    }

    /** A mono 8 kHz 16-bit WAV of [ms] milliseconds (16 bytes of PCM a millisecond). */
    private fun wav(ms: Int) = File.createTempFile("tone", ".wav").apply {
        deleteOnExit()
        // Worked: 10000 ms gives 160000 PCM bytes after a 44-byte header, 160044 bytes in all,
        // with a RIFF size of 36 + 160000.
        writeBytes(ByteBuffer.allocate(44 + ms * 16).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + ms * 16).put("WAVEfmt ".toByteArray()).putInt(16)
            // PCM format 1, 1 channel, 8000 Hz, 16000 bytes a second, 2-byte frames and 16 bits a
            // sample.
            putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(ms * 16)
            // Fills the rest with sine samples of amplitude 8000, stepping by byte position.
            while (hasRemaining()) putShort((sin(position() / 8.0) * 8000).toInt().toShort())
        }.array())
    }

    /** Runs the main looper [ms] of its clock, 10 ms at a time, with real time for ExoPlayer's threads. */
    private fun step(ms: Int = 50) = repeat(ms / 10) {
        // Advancing the looper 10 ms at a time, with a real 10 ms sleep, lets ExoPlayer's own
        // threads keep pace with the fake clock. step(5) would do nothing, since 5 / 10 is 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    private fun until(what: String, done: () -> Boolean) {
        // Up to 3000 tries of 10 ms, about 30 s of looper time, before it fails with the name of
        // what it waited for.
        repeat(3000) { if (done()) return else step(10) }
        error("timed out waiting for $what")
    }

    private fun show(content: @Composable () -> Unit): ComponentActivity =
        start(ComponentActivity::class.java).get()
            .apply { setContent(content = content) }

    /**
     * Sets player and counts hand-outs from the view's callback, then waits until player is set
     * before returning the activity.
     */
    private fun playerView(file: File = tenSeconds, autoPlay: Boolean = false, onAutoPlayed: () -> Unit = {}) =
        show { AudioPlayerView(Modifier, file, autoPlay, onAutoPlayed) { player = it; handedOut++ } }
            .also { until("the player") { ::player.isInitialized } }

    /** Waits until ExoPlayer is ready: it hands the AudioTrack PCM even before playing. */
    private fun loaded() {
        until("the file to load") { written.get() > 0 }
        // One more 50 ms step so the view recomposes with what the load reported.
        step()
    }

    private fun playbackThreads() = Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().filter { it.name == "ExoPlayer:Playback" }

    /**
     * Holds ExoPlayer's playback threads until [held] clears: Robolectric's AudioTrack takes a file
     * at once, so it would end before a frame shows it playing.
     */
    private fun hold() {
        held = true
        // The posted loop sleeps until held is false and blocks each thread's looper, so the
        // player stays playing at its current position.
        playbackThreads().forEach { Handler(it.looper).post { while (held) Thread.sleep(1) } }
    }

    /** The player on the 10 s file, moved to 5 s with its +5 button and playing, held. */
    private fun playingFromFiveSeconds() = playerView().apply {
        loaded()
        // Reset so the second loaded waits for PCM produced after the seek rather than before it.
        written.set(0)
        // The last button is +5 s, which moves the player from 0 to 5000 ms.
        buttons().last().click()
        loaded()
        hold()
        buttons()[0].click()
        assertTrue(player.state.isAudioPlaying)
    }

    /** The player's buttons left to right: play/pause, stop (while shown), -5 s, +5 s. */
    private fun Activity.buttons() =
        nodes().filter { it.children.isEmpty() && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .sortedBy { it.boundsInWindow.left }

    private fun SemanticsNode.click() {
        // Calls the click action directly instead of sending a touch, then steps 50 ms so the
        // player and recomposition catch up.
        config[SemanticsActions.OnClick].action!!.invoke()
        step()
    }

    private fun Activity.colourOf(node: SemanticsNode): Int {
        val view = window.decorView
        // Draws the whole decor view, then samples the pixel at the node's centre.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Masking with 0xffffff drops alpha, so the RGB can match the colour constants.
        return bitmap.getPixel(node.boundsInWindow.center.x.toInt(), node.boundsInWindow.center.y.toInt()) and 0xffffff
    }

    @Test
    fun playPlaysTheFileAndTurnsTheIconToPause() {
        val screen = playerView()
        loaded()
        hold()
        assertEquals(GREEN, screen.colourOf(screen.buttons()[0]))
        screen.buttons()[0].click()
        assertTrue(player.state.isAudioPlaying)
        assertEquals(AMBER, screen.colourOf(screen.buttons()[0]))
        held = false
        until("the end of the file") { player.currentPosition >= END }
        step()
        assertFalse(player.state.isAudioPlaying)
        assertEquals(GREEN, screen.colourOf(screen.buttons()[0]))
    }

    @Test
    fun pauseStopsPlaybackWhereItIs() {
        val screen = playingFromFiveSeconds()
        screen.buttons()[0].click()
        assertFalse(player.state.isAudioPlaying)
        // The held threads keep the position at exactly 5000 ms when playback is paused.
        assertEquals(5000L, player.currentPosition)
        assertEquals(listOf(GREEN, RED, BACK, FORWARD), screen.buttons().map { screen.colourOf(it) })
    }

    @Test
    fun stopRewindsToZeroAndHidesTheStopButton() {
        val screen = playingFromFiveSeconds()
        assertEquals(RED, screen.colourOf(screen.buttons()[1]))
        screen.buttons()[1].click()
        held = false
        step(300)
        assertFalse(player.state.isAudioPlaying)
        assertEquals(0f, player.state.progress)
        assertEquals(0L, player.currentPosition)
        assertEquals(listOf(GREEN, BACK, FORWARD), screen.buttons().map { screen.colourOf(it) })
        assertEquals(listOf("00:00 00:10"), screen.texts())
    }

    @Test
    fun backAndForwardSeekFiveSecondsWithinTheFile() {
        val screen = playerView()
        loaded()
        // A forward value of 1 picks the last button (+5 s) and 0 picks the one before it (-5 s).
        // Traced from 0: 5000, then two steps clamped to END; going back gives 4999, then 0 and 0.
        // That is 50, 100, 100, 50, 0 and 0 percent.
        val seen = listOf(1, 1, 1, 0, 0, 0).map { forward ->
            screen.buttons().let { it[it.size - 2 + forward] }.click()
            player.currentPosition to player.state.progress
        }
        assertEquals(listOf(5000L, END, END, END - 5000, 0L, 0L), seen.map { it.first })
        assertEquals(listOf(50, 100, 100, 50, 0, 0), seen.map { (it.second * 100).roundToInt() })
    }

    @Test
    fun seekingBeforeTheDurationIsKnownStaysAtTheStart() {
        // The file never loads, so its duration stays unknown.
        playerView(File("missing.wav")).buttons().last().click()
        assertEquals(0L, player.currentPosition)
    }

    @Test
    fun timeLabelsShowElapsedAndTotalTime() {
        val screen = playerView()
        loaded()
        assertEquals(listOf("00:00 00:10"), screen.texts())
        // 2500 ms shows as 00:02, because only whole seconds are shown.
        player.seekTo(2500)
        step()
        assertEquals(listOf("00:02 00:10"), screen.texts())
        // No duration in the file's metadata: both labels show zero.
        assertEquals(listOf("00:00 00:00"), playerView(wav(1000)).also { step() }.texts())
    }

    @Test
    fun autoPlayStartsByItselfAndReportsIt() {
        var autoPlayed = 0
        playerView(autoPlay = true) { autoPlayed++ }
        until("the end of the file") { player.currentPosition >= END }
        step(300)
        assertEquals(1, autoPlayed)
    }

    @Test
    fun onPlayerCreatedHandsOutThePlayerTheViewShows() {
        val screen = playerView()
        loaded()
        hold()
        player.play()
        step()
        assertEquals(AMBER, screen.colourOf(screen.buttons()[0]))
        assertEquals(1, handedOut)
    }

    @Test
    fun playRestartsFromTheBeginningOnlyAtTheEnd() {
        playerView()
        loaded()
        hold()
        player.seekTo(9995) // within 10 ms of the end
        // Play from this near-end position rewinds to 0, while play from 5000 keeps the position.
        player.play()
        assertEquals(0L, player.currentPosition)
        player.seekTo(5000)
        player.play()
        assertEquals(5000L, player.currentPosition)
    }

    @Test
    fun formatAsTimeShowsMinutesAndSeconds() {
        // Seconds are truncated, so 59 999 ms is 00:59, and minutes do not wrap into hours, so 3
        // 723 000 ms is 62:03.
        assertEquals(listOf("00:00", "00:59", "02:05", "62:03"), listOf(0L, 59_999L, 125_000L, 3_723_000L).map { it.formatAsTime() })
    }

    private fun playsToTheEnd(source: (File) -> String = File::getAbsolutePath, play: suspend (String) -> Unit) {
        val sound = wav(300)
        // The threads before playing are kept so the player's release shows up as its playback
        // thread going away.
        val players = playbackThreads()
        val job = CoroutineScope(Dispatchers.Main).launch { play(source(sound)) }
        until("the sound to end") { job.isCompleted }
        // 300 ms at 16 bytes each is 4800 bytes, so an exact match means the whole sound was
        // played and not cut off.
        assertEquals(300 * 16, written.get())
        until("the player's release") { playbackThreads().toSet() == players.toSet() }
    }

    @Test
    fun playSoundPlaysToTheEndAndReleasesThePlayer() =
        playsToTheEnd { playSound(RuntimeEnvironment.getApplication(), it) }

    @Test
    fun playSoundWaitsForASourceThatBuffersLongerThanItsPoll() {
        // A server that takes a second before it sends the file.
        val server = localServer { exchange ->
            Thread.sleep(1000)
            // The request path is the temp file's absolute path, as built into the URL below.
            val bytes = File(exchange.requestURI.path).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        playsToTheEnd({ "http://localhost:${server.address.port}${it.absolutePath}" }) { playSound(RuntimeEnvironment.getApplication(), it) }
    }

    @Test
    fun audioModuleGivesASyncAudioPlayerThatPlays() =
        playsToTheEnd { GlobalContext.get().get<SyncAudioPlayer>().playSound(it) }

    @Test
    fun playSoundButtonShowsItsIconAndReportsClicks() {
        // Animations off, as a device can set them: the button's endless pulse would keep the looper busy.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        var clicks = 0
        val screen = show { PlaySoundButton(isSoundPlaying = false, color = Color.Blue) { clicks++ } }
        step()
        val button = screen.buttons().single()
        // Color.Blue's RGB, showing that the icon takes the given colour.
        assertEquals(0x0000ff, screen.colourOf(button))
        button.click()
        assertEquals(1, clicks)
    }

    private companion object {
        const val GREEN = 0x2e7d32
        const val AMBER = 0xffa000
        const val RED = 0xd32f2f
        const val BACK = 0x757575
        const val FORWARD = 0x455a64
        const val END = 9_999L // where ExoPlayer puts the 10 s file's end
    }
}
