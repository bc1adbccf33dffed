/*
 * Runs each scenario on a launched MainActivity, seeding and reading state through the
 * Koin-resolved repositories, DAOs and TasksApi while driving the UI through Compose semantics
 * nodes. A chain of file-level Activity extensions does the driving: tap, see and icons act on
 * nodes, and each returns the activity after settle so that steps can be chained, while until
 * repeats settle until a check passes. Repository reads take only the first emission of each flow,
 * so they give the stored state at that moment.
 */
package com.drareno.tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.drareno.tasks.data.ColorMark
import com.drareno.tasks.data.DBUserTaskItem
import com.drareno.tasks.data.LocalSharedTaskRepository
import com.drareno.tasks.data.RemoteTaskRepository
import com.drareno.tasks.data.SharedTaskDto
import com.drareno.tasks.data.SharedTaskItemDto
import com.drareno.tasks.data.TaskItemCheckDto
import com.drareno.tasks.data.TasksApi
import com.drareno.tasks.data.TasksDao
import com.drareno.tasks.data.TasksItemsDao
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.RoutingViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.MainActivity
import ru.solvaro.sapp.click
import ru.solvaro.sapp.composeRoots
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.label
import ru.solvaro.sapp.laidOut
import ru.solvaro.sapp.nodes
import ru.solvaro.sapp.shows
import ru.solvaro.sapp.texts
import ru.solvaro.sapp.type

/**
 * Task lists through MainActivity as a user drives them (own lists in Room, shared ones on the stub
 * server), then the rules they rest on: item parsing, the DAOs' SQL and colour marks.
 */
class TasksTest : AppTest() {
    private val server = serve()
    /**
     * Controller of the activity most recently started by launch; tests use it to pause and resume
     * the activity or to press back.
     */
    private lateinit var app: ActivityController<MainActivity>

    private inline fun <reified T : Any> koin() = GlobalContext.get().get<T>()
    /**
     * A getter, so every use looks the repository up in the current container.
     */
    private val repo get() = koin<TasksRepository>()

    /**
     * Animations end at once: Robolectric moves its clock a frame on with each frame, so an endless
     * one (an item's pulsing dot) would never let the looper idle.
     */
    @Before
    fun noAnimations() {
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    private fun launch(uri: String? = null): Activity {
        app = start(uri?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
        // Waiting for "Main screen" makes every test begin with the main screen settled, whether
        // it was opened directly or by a link.
        return app.get().see("Main screen")
    }

    /**
     * Taps the main screen's entry and waits for the lists screen's add button.
     */
    private fun openLists() = launch().tap("TASK LISTS").see("Add task list")

    /** Opens the details of [name] from the lists screen: its app bar and header give five icons. */
    private fun openDetails(name: String) = openLists().tap(name).apply { until { icons(name).size == 5 } }

    /**
     * single fails if no list or more than one list has that name, so seeded names must be unique.
     */
    private fun seed(name: String, items: String = ""): UserTask = runBlocking {
        repo.addNewTask(name, items)
        repo.getTasks().first().single { it.name == name }
    }

    /**
     * Names of own lists in the order the repository gives them.
     */
    private fun lists() = runBlocking { repo.getTasks().first() }.map { it.name }
    private fun itemsOf(task: UserTask) = runBlocking { repo.getTaskItems(task.id).first() }
    private fun items(task: UserTask) = itemsOf(task).map { it.name }
    /**
     * Posts the list straight to the server and returns its tag; result!! throws if the response
     * carries no result.
     */
    private fun share(name: String, vararg items: SharedTaskItemDto, id: Long = 0) =
        runBlocking { koin<TasksApi>().shareTask(SharedTaskDto(id, name, items.toList())).result!!.tag }
    /**
     * Reads the list back from the server by its tag.
     */
    private fun remote(tag: String) = runBlocking { koin<RemoteTaskRepository>().getTaskByTag(tag) }

    /** The text the last share chooser was started with. */
    private fun Activity.sharedText(): String {
        var chooser: Intent? = null
        // Polls until an activity start has been recorded and keeps that intent.
        until { shadowOf(this).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the real send intent in EXTRA_INTENT; its EXTRA_TEXT is what would be
        // shared.
        return chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun listsScreenShowsSharedThenOwnListsByNameWithAddAndBack() {
        seed("bread run")
        seed("Apples")
        runBlocking { koin<LocalSharedTaskRepository>().saveSharedTask("t1", "From Ann") }
        val a = openLists()
        // Only clickable nodes with these labels count, so the on-screen order of rows is
        // compared: the shared list first, then own lists by name.
        val rows = a.nodes().filter { it.clickable() && it.label() in setOf("From Ann", "Apples", "bread run") }.map { it.label() }
        assertEquals(listOf("From Ann", "Apples", "bread run"), rows)
        // Own lists have edit and delete icons, shared ones only delete.
        assertEquals(listOf(1, 2, 2), rows.map { a.icons(it).size })
        // In the app bar, icon 1 opens the new-list dialog, which Cancel closes, and icon 0 leaves
        // the lists screen.
        a.icons("Task lists")[1].tap(a).see("New task list").tap("Cancel").until { !a.shows("New task list") }
        a.icons("Task lists")[0].tap(a).until { !a.shows("Add task list") }
        assertTrue(a.shows("TASK LISTS"))
    }

    @Test
    fun createsListFromNameAndItemsThenRenamesIt() {
        val a = openLists().tap("Add task list").see("New task list")
        // Create stays disabled while the name is empty.
        assertTrue(a.disabled("Create"))
        a.type("Name", "Shop").type("Items", "milk (2 l), eggs").tap("Create").until { !a.shows("New task list") }
        val shop = runBlocking { repo.getTasks().first() }.single()
        // Items are split at the comma, the part in parentheses becomes the description, and items
        // come back sorted by name: eggs before milk.
        assertEquals(listOf("eggs" to "", "milk" to "2 l"), itemsOf(shop).map { it.name to it.description })
        a.icons("Shop")[0].tap(a).see("Edit task list")
        // The edit dialog has no items field.
        assertFalse(a.shows("Items"))
        a.type("Name", "Market").tap("Save").until { !a.shows("Edit task list") }
        // Renaming keeps the list's id.
        assertEquals(listOf(shop.id to "Market"), runBlocking { repo.getTasks().first() }.map { it.id to it.name })
    }

    @Test
    fun deletesOwnListAfterConfirmingAndRemovesSharedOne() {
        val shop = seed("Shop", "milk")
        runBlocking { koin<LocalSharedTaskRepository>().saveSharedTask("t1", "From Ann") }
        val a = openLists()
        // Отмена leaves the list in place; only Ok deletes it.
        a.icons("Shop")[1].tap(a).see("Delete \"Shop\"?").tap("Отмена").until { !a.shows("Delete") }
        assertEquals(listOf("Shop"), lists())
        a.icons("Shop")[1].tap(a).see("Delete \"Shop\"?").tap("Ok").until { !a.shows("Shop") }
        a.icons("From Ann")[0].tap(a).see("Delete \"From Ann\"?").tap("Ok").until { !a.shows("From Ann") }
        assertEquals(emptyList<String>(), lists())
        // Deleting the own list also removed its items, and deleting the shared one removed it
        // from the local shared store.
        assertEquals(emptyList<String>(), items(shop))
        assertEquals(0, runBlocking { koin<LocalSharedTaskRepository>().getSharedTasks().first() }.size)
    }

    @Test
    fun detailsShowItemsByNameEditTheNameAndDeleteTheListAfterConfirming() {
        seed("Shop", "milk (2 l), Bread, apple")
        // The seeded items come back ordered by name regardless of case: apple, Bread, milk, where
        // plain character order would put Bread first.
        val a = openDetails("Shop")
        // The title, then each item's name and description.
        assertEquals("Shop apple Bread milk 2 l", a.nodes().last { it.label().startsWith("Shop") }.label())
        // In the details header icon 1 edits and icon 2 deletes; five icons under the new name
        // show that the rename took effect.
        a.icons("Shop")[1].tap(a).see("Edit task list").type("Name", "Market").tap("Save").until { a.icons("Market").size == 5 }
        a.icons("Market")[2].tap(a).see("Delete \"Market\"?").tap("Ok").until { !a.shows("Market") }
        // Deleting from the details goes back to the lists screen, now empty.
        assertEquals(emptyList<String>(), lists())
        assertTrue(a.shows("Add task list"))
    }

    @Test
    fun addsAndEditsItemWithDescriptionAndColourMark() {
        val shop = seed("Shop")
        val a = openDetails("Shop")
        // Icon 4 opens the new-item dialog.
        a.icons("Shop")[4].tap(a).see("New item")
        assertTrue(a.disabled("Create"))
        // The close icon, then the swatches none, yellow, green, red.
        a.type("Item name", "tea").type("Description", "green leaf").icons("Colour mark")[3].tap(a)
        a.tap("Create").until { !a.shows("New item") }
        val tea = itemsOf(shop).single()
        assertEquals(listOf("tea", "green leaf", ColorMark.Green), listOf(tea.name, tea.description, tea.colorMark))
        // Tapping the item's row, labelled Список задач, opens the edit dialog; swatch 4 switches
        // the mark to red.
        a.tap("Список задач").see("Edit item").type("Description", "black").icons("Colour mark")[4].tap(a)
        a.tap("Save").until { !a.shows("Edit item") }
        val edited = itemsOf(shop).single()
        // Editing keeps the item's id.
        assertEquals(listOf(tea.id, "tea", "black", ColorMark.Red), listOf(edited.id, edited.name, edited.description, edited.colorMark))
    }

    @Test
    fun swipingItemRightDeletesItAfterConfirmingAndLeftMovesItToAnotherList() {
        val shop = seed("Shop", "eggs, milk")
        val home = seed("Home")
        val a = openDetails("Shop")
        fun row() = a.nodes().first { it.label() == "Список задач" }
        // The row's left edge before any swipe, used to check that a cancelled delete slides the
        // row back.
        val left = row().boundsInRoot.left
        // A 250-pixel drag to the right asks to delete the first item, eggs.
        a.swipe(row(), 250f).see("Delete \"eggs\"?").tap("Отмена").until { !a.shows("Delete") }
        assertEquals(listOf("eggs", "milk"), items(shop))
        assertEquals(left, row().boundsInRoot.left)
        a.swipe(row(), 250f).see("Delete \"eggs\"?").tap("Ok").until { items(shop) == listOf("milk") }
        // A drag to the left offers the other lists; picking Home moves milk there.
        a.swipe(row(), -250f).see("Move to list").tap("Home").until { !a.shows("milk") }
        assertEquals(emptyList<String>(), items(shop))
        assertEquals(listOf("milk"), items(home))
    }

    @Test
    fun sharingPostsPickedItemsStoresTheTagAndSendsTheLinkOrPlainTextWhenTheServerFails() {
        seed("Shop", "milk (2 l), eggs, tea")
        val a = openDetails("Shop")
        // Icon 3 opens the share picker with the items picked; tapping tea unpicks it.
        a.icons("Shop")[3].tap(a).see("Pick items to share").tap("tea").tap("Share")
        val link = a.sharedText()
        val tag = runBlocking { repo.getTasks().first() }.single().remoteTag
        // The shared text is a link built from the base URL and the tag, and the same tag is
        // stored on the list as remoteTag.
        assertEquals("${server.baseUrl}task?tag=$tag", link)
        assertEquals(listOf("eggs", "milk"), remote(tag).items.map { it.name }.sorted())
        // With the server stopped, the share must fall back to plain text.
        server.stop()
        a.until { !a.shows("Pick items") }.icons("Shop")[3].tap(a).see("Pick items to share").tap("Share")
        // In the plain text each description follows its name in parentheses without a space, and
        // tea, unpicked in the first share, is included.
        assertEquals("Shop: eggs, milk(2 l), tea", a.sharedText())
    }

    @Test
    fun sharedListOpensByLinkMarksItemsCompleteAndStaysAmongSharedLists() {
        // juice is already checked on the server and cake is not; "gone" is a tag saved locally
        // that the server does not know.
        val tag = share("Party", SharedTaskItemDto(1, "cake", "big"), SharedTaskItemDto(2, "juice", "", isChecked = true))
        runBlocking { koin<LocalSharedTaskRepository>().saveSharedTask("gone", "Old list") }
        val a = launch("${server.baseUrl}task?tag=$tag").see("cake")
        // Only the open item offers to be marked.
        assertEquals(1, a.texts().count { it == "Mark complete" })
        a.tap("Mark complete").until { !a.shows("Mark complete") }
        // Marking cake complete reached the server: every item is now checked.
        assertTrue(remote(tag).items.all { it.isChecked })
        // Icon 0 closes the shared list.
        a.icons("Party")[0].tap(a).until { !a.shows("cake") }
        // The list opened by link is now among the shared lists and opens from there too.
        a.tap("TASK LISTS").see("Party").tap("Party").see("cake").icons("Party")[0].tap(a).until { !a.shows("cake") }
        // An unknown tag fails to load: the screen opens empty and closes again.
        a.tap("Old list").until { a.top() is SharedTaskScreen }.settle(1000)
        // Back closes the empty screen.
        app.get().onBackPressedDispatcher.onBackPressed()
        a.until { a.top() is TasksScreen }
        // A failed load leaves Old list in place beside Party.
        assertTrue(a.shows("Party") && a.shows("Old list"))
    }

    @Test
    fun detailsShowRemotelyCheckedItemsOnOpeningAndOnEveryResume() {
        val shop = seed("Shop", "eggs, milk")
        val (eggs, milk) = itemsOf(shop).map { it.id }
        // The share reuses the local list's id and item ids, so remote checks name local items.
        val tag = share("Shop", *itemsOf(shop).map { SharedTaskItemDto(it.id, it.name, "") }.toTypedArray(), id = shop.id)
        val api = koin<TasksApi>()
        // The tag is linked to the local list and eggs is checked remotely before the details
        // open.
        runBlocking { repo.updateRemoteTag(shop, tag); api.markChecked(TaskItemCheckDto(tag, eggs)) }
        val a = openDetails("Shop")
        // The screen's internal itemsStatus, the ids it marks as checked remotely.
        @Suppress("UNCHECKED_CAST")
        fun status() = (TaskDetailsScreen::class.java.getDeclaredField("itemsStatus\$delegate")
            .apply { isAccessible = true }.get(a.top()) as MutableState<Set<Long>>).value
        // Kotlin keeps a delegated property in a field named after it with $delegate, which
        // status() reads by reflection; this waits until the remote check of eggs shows.
        a.until { status() == setOf(eggs) }
        runBlocking { api.markChecked(TaskItemCheckDto(tag, milk)) }
        // Pausing and resuming the activity must make the screen pick up the new remote check.
        app.pause().resume()
        a.until { status() == setOf(eggs, milk) }
    }

    @Test
    fun addNewTaskSplitsItemsAtCommasAndTakesDescriptionsFromParentheses() {
        val shop = seed("Shop", "milk (2 l), eggs, , bread(white (fresh)), a)b(c")
        // Blank parts are dropped, and each name ends at its first "(" while its description runs
        // to the last ")", so bread(white (fresh)) gives bread and white (fresh); a)b(c has no ")"
        // after its "(" and is kept whole as a name.
        assertEquals(listOf("a)b(c" to "", "bread" to "white (fresh)", "eggs" to "", "milk" to "2 l"), itemsOf(shop).map { it.name to it.description })
        // A blank items string gives no items.
        assertEquals(emptyList<String>(), items(seed("Empty", " ")))
    }

    @Test
    fun daoDeletesItemsWithTheirListMovesItemsAndGivesNullForAMissingTask() {
        val shop = seed("Shop", "eggs, milk")
        val home = seed("Home")
        val (eggs, milk) = itemsOf(shop)
        // updateItem with another list's id moves the item there.
        runBlocking { repo.updateItem(milk.id, home.id, milk.name, milk.description, milk.colorMark) }
        assertEquals(listOf("eggs"), items(shop))
        assertEquals(listOf("milk"), items(home))
        runBlocking { repo.deleteTask(shop.id) }
        // Deleting Shop deleted the item still in it, while the moved milk survives under Home.
        assertNull(runBlocking { koin<TasksItemsDao>().getItem(eggs.id) })
        assertEquals(home.id, runBlocking { koin<TasksItemsDao>().getItem(milk.id) }!!.taskId)
        // For a missing task the DAO's flow emits null.
        assertNull(runBlocking { koin<TasksDao>().getTask(shop.id).first() })
        assertEquals(listOf("Home"), lists())
    }

    @Test
    fun colourMarksRoundTripThroughExtraAndUnknownOnesReadAsNone() {
        val task = seed("Marks")
        runBlocking {
            // Each mark is stored on an item named after it.
            ColorMark.entries.forEach { repo.addItem(0, task.id, it.name, "", it) }
            // A raw DAO row whose stored mark string matches no entry must read back as None.
            koin<TasksItemsDao>().add(DBUserTaskItem(0, task.id, "unknown", "", "purple|x"))
        }
        val marks = itemsOf(task).associate { it.name to it.colorMark }
        assertEquals(ColorMark.entries.associateBy { it.name } + ("unknown" to ColorMark.None), marks)
    }
}

/** The screen on top of the app's stack. */
private fun Activity.top() = (this as ComponentActivity).viewModelStore.let { s -> s.keys().map { s[it] } }
    .filterIsInstance<RoutingViewModel>().single().state.value.screens.last()

/** Idles, then lays out what Compose left for a draw pass (a lazy list whose items changed). */
private fun Activity.settle(millis: Long = 500): Activity {
    idle(millis)
    laidOut()
    idle(50)
    return this
}

private fun Activity.until(check: () -> Boolean): Activity {
    // Up to 50 tries, each failed one followed by settle(200), give a check about 12.5 seconds of
    // looper time (50 × (200 + 50) ms); a check that throws counts as not met, so it may look up
    // nodes that do not exist yet.
    repeat(50) { if (runCatching(check).getOrDefault(false)) return this; settle(200) }
    // The failure lists the texts on screen, showing where the flow stopped.
    error("condition not met; on screen: ${texts()}")
}

/** Waits for [text], then for the screen that shows it to finish opening. */
private fun Activity.see(text: String) = until { shows(text) }.settle(700)

/**
 * Clicks by text, then gives the result 500 ms to settle.
 */
private fun Activity.tap(text: String) = click(text).settle()

/**
 * Looks at the last node labelled exactly [text] and checks it for the Disabled semantics
 * property.
 */
private fun Activity.disabled(text: String) = nodes().last { it.label() == text }.config.contains(SemanticsProperties.Disabled)

private fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null

/** The unlabeled buttons (icons) directly inside the last clickable node that shows [text]. */
private fun Activity.icons(text: String) =
    nodes().last { text in it.label() && it.clickable() }.children.filter { it.clickable() && it.label().isEmpty() }

private fun SemanticsNode.tap(a: Activity): Activity {
    // Runs the node's click action directly, with no touch events; config[...] throws if the node
    // has no click action.
    config[SemanticsActions.OnClick].action!!.invoke()
    return a.settle()
}

/** Drags [node]'s row by [dx] pixels with injected touch events, then lets it settle. */
private fun Activity.swipe(node: SemanticsNode, dx: Float): Activity {
    val view = window.decorView.composeRoots().first() as View
    // The drag starts at the middle of the compose root's width and at the vertical middle of the
    // row.
    val x = view.width / 2f
    val y = node.boundsInRoot.center.y
    val start = SystemClock.uptimeMillis()
    // Step n is stamped n × 10 ms after the down event and placed n tenths of the way along dx:
    // for dx = 250 each move adds 25 px and the up lands 250 px from the start. Each event is
    // recycled after dispatch.
    fun send(action: Int, step: Int) =
        MotionEvent.obtain(start, start + step * 10L, action, x + dx * step / 10, y, 0).also { view.dispatchTouchEvent(it) }.recycle()
    send(MotionEvent.ACTION_DOWN, 0)
    (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
    send(MotionEvent.ACTION_UP, 10)
    // Settles for 1.5 s so that whatever the swipe opens has time to show.
    return settle(1500)
}
