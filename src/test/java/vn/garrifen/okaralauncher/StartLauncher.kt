package vn.garrifen.okaralauncher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: Robolectric stands in for the Android device. Like the device, it resolves the HOME
 * intent to the activity that the manifest declares, starts it and prints what the screen shows.
 * Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartLauncher {
    @Test
    fun start() {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(home, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type, home.setClassName(info.packageName, info.name)).setup().get()
        println("${info.name} shows: ${texts(activity.window.decorView).joinToString(" | ")}")
    }

    private fun texts(v: View): List<CharSequence> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text)
}
