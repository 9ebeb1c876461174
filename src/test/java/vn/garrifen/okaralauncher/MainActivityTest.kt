/*
 * Drives the home screen MainActivity under Robolectric, checking its three tiles, the focus
 * colour and label of each, and what clicking each one starts. The rlGarrifen tile either launches
 * an installed app from the vn.garrifen packages or shows a NoticeDialog, found by its tag, whose
 * close button removes it again. The dialog's markup handling and the back key are checked on
 * their own.
 */
package vn.garrifen.okaralauncher

import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.garrifen.okaralauncher.activities.AppActivity
import vn.garrifen.okaralauncher.activities.MainActivity
import vn.garrifen.okaralauncher.view.NoticeDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Lazy, so apps installed at the start of a test are present when the activity is set up.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun click(id: Int) = activity.findViewById<ViewGroup>(id).performClick()

    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun opensWithThreeTilesThatShowFocus() {
        val tiles = listOf(R.id.rlGarrifen, R.id.rlSetting, R.id.rlApps).map { activity.findViewById<ViewGroup>(it) }
        // The tile background picks its drawable by state, so current gives the one for the
        // present focus state, and its solid colour is what gets compared.
        fun colour(tile: ViewGroup) = (tile.background.current as GradientDrawable).color!!.defaultColor
        for (tile in tiles) {
            assertTrue(tile.requestFocus())
            // Only the focused tile may have its colour: it must differ from the colour of each
            // other tile.
            tiles.forEach { assertEquals(it === tile, colour(it) == colour(tile)) }
        }
        assertEquals(listOf("Garrifen", "Cài đặt", "Ứng dụng"), tiles.map { (it.getChildAt(0) as TextView).text.toString() })
    }

    @Test
    fun garrifenTileLaunchesFirstListedGarrifenApp() {
        install("com.example.player", "vn.garrifen.karaoke", "vn.garrifen.music")
        click(R.id.rlGarrifen)
        // Karaoke is picked over music, and player, outside the vn.garrifen packages, is ignored.
        assertEquals("vn.garrifen.karaoke", started().component!!.packageName)
    }

    @Test
    fun garrifenTileWithoutAppShowsNoticeThatCloses() {
        install("com.example.player")
        click(R.id.rlGarrifen)
        // The dialog is added through the fragment manager, so the looper must run before the tag
        // lookup can find it.
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("NoticeDialog") as NoticeDialog
        val view = dialog.requireView()
        assertTrue(view.findViewById<TextView>(R.id.tvConfirmDialogMessage).text.contains("GARRIFEN"))
        assertNull(started())
        view.findViewById<Button>(R.id.btnConfirmDialogClose).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("NoticeDialog"))
    }

    @Test
    fun noticeRendersMarkupSetBeforeItShows() {
        val dialog = NoticeDialog()
        // The text is set before show creates the view, and the bold tags are rendered as styling,
        // so the plain text carries no markup.
        dialog.setText("Tải <b>GARRIFEN</b>")
        dialog.show(activity.supportFragmentManager)
        idle()
        assertEquals("Tải GARRIFEN", dialog.requireView().findViewById<TextView>(R.id.tvConfirmDialogMessage).text.toString())
    }

    @Test
    fun settingsTileOpensSystemSettings() {
        click(R.id.rlSetting)
        assertEquals(Settings.ACTION_SETTINGS, started().action)
    }

    @Test
    fun appsTileOpensAppActivity() {
        click(R.id.rlApps)
        assertEquals(AppActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun backKeepsHomeScreenOpen() {
        activity.onBackPressed()
        // As the home screen, back must not finish it.
        assertFalse(activity.isFinishing)
    }
}
