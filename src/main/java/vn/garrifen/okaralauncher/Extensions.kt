/*
 * Small helpers: a toast shortcut callable on any Context, and a random opaque color generator.
 */
package vn.garrifen.okaralauncher

import android.content.Context
import android.graphics.Color
import android.widget.Toast
import java.util.Random

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun getRandomColor() : Int{
    val random = Random()
    // Alpha is fixed at 255, so the color is always opaque; red and blue span 0-255 while green is
    // capped at 0-99.
    return Color.argb(255, random.nextInt(256), random.nextInt(100), random.nextInt(256))
}
