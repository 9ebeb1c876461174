package vn.garrifen.okaralauncher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs launchable apps on the device's package manager, as a user would have them. */
fun install(vararg packageNames: String) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    for (name in packageNames) {
        val component = ComponentName(name, "$name.Main")
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = name.substringAfterLast('.')
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

/**
 * Lets the main looper run for a second. Robolectric has no screen, so the frames that drive
 * scrolling views such as the drawer are drawn here on a bitmap, as the device would draw them.
 */
fun idle(screen: View? = null) {
    val canvas = screen?.let { Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)) }
    repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        canvas?.let { screen.draw(it) }
    }
}
