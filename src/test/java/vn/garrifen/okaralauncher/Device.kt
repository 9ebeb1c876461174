package vn.garrifen.okaralauncher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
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

/** Lets the main looper run what is due, animations included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
