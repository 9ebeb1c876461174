/*
 * Drives AppActivity under Robolectric against apps added with install, checking how the grid
 * filters and orders them, launches them on click and scales tiles on focus. It also checks what
 * the long-press drawer's close, info, settings, uninstall and move actions do. The activity and
 * every view field are lazy, so each test installs apps and writes the position file before the
 * first access builds the activity through setup. The tile and menu helpers idle the looper while
 * drawing the decor view, so the grid has view holders and the drawer has finished sliding before
 * anything is asserted.
 */
package vn.garrifen.okaralauncher

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.garrifen.okaralauncher.activities.AppActivity
import vn.garrifen.okaralauncher.adapters.AppAdapter

@RunWith(RobolectricTestRunner::class)
class AppActivityTest {
    /**
     * Lazy, so the activity is created, started and resumed only on the first use of any field
     * below, after the test has installed its apps.
     */
    private val controller by lazy { Robolectric.buildActivity(AppActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val grid by lazy { activity.findViewById<RecyclerView>(R.id.rcvAppsList) }
    private val drawer by lazy { activity.findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val nav by lazy { activity.findViewById<NavigationView>(R.id.nav_view) }
    /**
     * The file the launcher reads its saved order from; tests write it before the activity starts,
     * or check that it was never created.
     */
    private val positionFile by lazy { File(RuntimeEnvironment.getApplication().filesDir, "position.txt") }
    private val screen by lazy { activity.window.decorView }

    /**
     * Reads package names straight from the adapter's list in shown order; passing another
     * activity lets a test check the order a fresh instance loads.
     */
    private fun shown(a: AppActivity = activity) =
        (a.findViewById<RecyclerView>(R.id.rcvAppsList).adapter as AppAdapter).appsList.map { it.packageName.toString() }

    private fun tile(position: Int): View {
        // Idling first lets the grid lay out; a position without a bound view holder makes the !!
        // throw.
        idle(screen)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun menu(id: Int) {
        // The long press on the first tile opens the drawer for that app, so every menu action run
        // through here applies to position 0.
        tile(0).performLongClick()
        nav.menu.performIdentifierAction(id, 0)
        idle(screen)
    }

    /**
     * Feeds the key straight to the activity's onKeyDown as a down event, without dispatching it
     * through the view tree.
     */
    private fun key(code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    /**
     * Takes the next started intent off the shadow's queue, or null when nothing was started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    /** The horizontal scale that the view's running animation ends at. */
    private fun endScale(v: View): Float {
        // Needs an animation already set on the view by a focus change; with a zero start time,
        // asking for the transformation at a time equal to the duration yields the last frame,
        // whose matrix holds the final scale.
        val animation = v.animation.apply { initialize(10, 10, 10, 10); startTime = 0 }
        val t = Transformation()
        animation.getTransformation(animation.duration, t)
        return FloatArray(9).also { t.matrix.getValues(it) }[Matrix.MSCALE_X]
    }

    @Test
    fun gridListsAppsByTheRules() {
        install("com.example.alpha", "com.example.services", "com.bluestacks.home", "com.example.beta",
            "vn.garrifen.karaoke", "com.example.gamma")
        positionFile.writeText("com.example.gamma,com.example.gone,com.example.alpha")
        // Traced: the two packages ending in services and home are dropped, karaoke comes first,
        // beta, which the file does not name, comes next, then gamma and alpha in the file's
        // order, and gone, not being installed, is ignored.
        assertEquals(listOf("vn.garrifen.karaoke", "com.example.beta", "com.example.gamma", "com.example.alpha"), shown())
        assertEquals(5, (grid.layoutManager as GridLayoutManager).spanCount)
        // The label is the last segment of the package name, as install sets it.
        assertEquals("karaoke", tile(0).findViewById<TextView>(R.id.txvLabel).text)
        assertTrue(tile(0).findViewById<ImageView>(R.id.imgIcon).drawable != null)
    }

    @Test
    fun clickLaunchesApp() {
        install("com.example.alpha")
        tile(0).performClick()
        assertEquals("com.example.alpha", started().component!!.packageName)
    }

    @Test
    fun focusScalesTileInAndOut() {
        install("com.example.alpha", "com.example.beta")
        assertTrue(tile(1).requestFocus())
        // Focus on tile 1 grows it to 1.1; moving focus to tile 0 gives tile 1 a new animation
        // back down to 1.0.
        assertEquals(1.1f, endScale(tile(1)), 0.001f)
        assertTrue(tile(0).requestFocus())
        assertEquals(1.0f, endScale(tile(1)), 0.001f)
    }

    @Test
    fun longPressOpensDrawerForThatApp() {
        install("com.example.alpha")
        tile(0).performLongClick()
        idle(screen)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals("alpha", nav.findViewById<TextView>(R.id.nav_appName).text)
        // assertSame requires the drawer to show the very drawable object held by the adapter's
        // first entry.
        assertSame((grid.adapter as AppAdapter).appsList[0].icon, nav.findViewById<ImageView>(R.id.nav_iconApp).drawable)
    }

    @Test
    fun closeReturnsFocusToTile() {
        install("com.example.alpha")
        menu(R.id.nav_close)
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        // Closing through the menu must also hand focus back to the tile that was long-pressed.
        assertTrue(tile(0).isFocused)
    }

    @Test
    fun infoOpensAppDetails() {
        install("com.example.alpha")
        menu(R.id.nav_info)
        val intent = started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.parse("package:com.example.alpha"), intent.data)
    }

    @Test
    fun settingsOpensSystemSettings() {
        install("com.example.alpha")
        menu(R.id.nav_setting)
        assertEquals(Settings.ACTION_SETTINGS, started().action)
    }

    @Test
    fun uninstallAsksInstallerAndReloadsOnResult() {
        install("com.example.alpha", "com.example.beta")
        menu(R.id.nav_uninstall)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, request.intent.action)
        assertEquals(Uri.parse("package:com.example.alpha"), request.intent.data)
        // The package is removed before the result arrives, so the reload that RESULT_OK triggers
        // finds only beta.
        shadowOf(activity.packageManager).deletePackage("com.example.alpha")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("com.example.beta"), shown())
    }

    @Test
    fun moveThenClickSavesOrder() {
        install("com.example.alpha", "com.example.beta", "com.example.gamma")
        menu(R.id.nav_move)
        // In move mode, right swaps alpha with beta; the following click ends the move instead of
        // launching, so nothing is started.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        tile(0).performClick()
        assertNull(started())
        val order = listOf("com.example.beta", "com.example.alpha", "com.example.gamma")
        assertEquals(order, shown())
        // A second activity set up afterwards shows the same order, so the click must have saved
        // it.
        assertEquals(order, shown(Robolectric.buildActivity(AppActivity::class.java).setup().get()))
    }

    @Test
    fun moveStopsAtEndsAndBackEndsItWithoutSaving() {
        // Seven apps on five columns: app0 starts at 0, and the last row holds positions 5 and 6.
        install(*Array(7) { "com.example.app$it" })
        menu(R.id.nav_move)
        val app0 = "com.example.app0"
        // Traced: up and left at 0 stay at 0, down moves five to 5, down again would reach 10 and
        // stays, right reaches 6, right again stays at the last index, and up moves five back to
        // 1.
        for ((code, at) in listOf(KeyEvent.KEYCODE_DPAD_UP to 0, KeyEvent.KEYCODE_DPAD_LEFT to 0,
                KeyEvent.KEYCODE_DPAD_DOWN to 5, KeyEvent.KEYCODE_DPAD_DOWN to 5,
                KeyEvent.KEYCODE_DPAD_RIGHT to 6, KeyEvent.KEYCODE_DPAD_RIGHT to 6, KeyEvent.KEYCODE_DPAD_UP to 1)) {
            key(code)
            assertEquals(at, shown().indexOf(app0))
        }
        // Back leaves move mode, so the following left does not move app0, no order file is
        // written and the activity keeps running.
        activity.onBackPressed()
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(1, shown().indexOf(app0))
        assertFalse(activity.isFinishing || positionFile.exists())
    }

    @Test
    fun backClosesDrawerThenLeaves() {
        install("com.example.alpha")
        tile(0).performLongClick()
        idle(screen)
        // The first back only closes the open drawer; the second, with the drawer shut, finishes
        // the activity.
        activity.onBackPressed()
        idle(screen)
        assertFalse(drawer.isDrawerVisible(GravityCompat.START) || activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumeShowsNewlyInstalledApp() {
        install("com.example.alpha")
        // Installing while paused checks that the list is reloaded on resume, not only on create.
        controller.pause()
        install("com.example.beta")
        controller.resume()
        assertEquals(listOf("com.example.alpha", "com.example.beta"), shown())
    }

    @Test
    fun helpersShowToastAndGiveRedBlueColours() {
        RuntimeEnvironment.getApplication().showToast("Xin chào")
        assertEquals("Xin chào", ShadowToast.getTextOfLatestToast())
        // Fifty draws check that each random colour is fully opaque with a green channel under
        // 100.
        repeat(50) {
            val colour = getRandomColor()
            assertTrue(android.graphics.Color.alpha(colour) == 255 && android.graphics.Color.green(colour) < 100)
        }
    }
}
