/*
 * Holds one launcher entry: label, package name and icon drawable.
 */
package vn.garrifen.okaralauncher.models

import android.graphics.drawable.Drawable

data class AppInfo(val label: CharSequence, val packageName: CharSequence, val icon: Drawable)
