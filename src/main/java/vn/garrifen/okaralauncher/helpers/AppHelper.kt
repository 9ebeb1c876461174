/*
 * Builds the list of launchable apps from the package manager, dropping this app and blacklisted
 * packages and putting packages containing "garrifen" first. It then applies a saved order read
 * from a comma-separated file in filesDir, which saveAppsPosition writes. getBg assigns each list
 * index a random color once and caches it in listBg for this helper's lifetime.
 */
package vn.garrifen.okaralauncher.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import java.io.File

import vn.garrifen.okaralauncher.POSITION_FILE_NAME
import vn.garrifen.okaralauncher.getRandomColor
import vn.garrifen.okaralauncher.models.AppInfo

class AppHelper(val context: Context) {

    companion object {
        val TAG = "AppHelper"
    }

    var listBg: MutableList<Int> = mutableListOf()

    fun getAppsList(): ArrayList<AppInfo> {
        val packageManager = context.packageManager

        val appsList = ArrayList<AppInfo>()

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // An app with several launcher activities yields several entries sharing one packageName.
        val launcherActivities = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)
        for (info in launcherActivities) {
            val label = info.loadLabel(packageManager)
            val packageName = info.activityInfo.packageName
            val icon = info.activityInfo.loadIcon(packageManager)

            val app = AppInfo(label, packageName, icon)

            if (context.packageName == app.packageName) {
                continue
            }

            if (isBlackListApp(app)) {
                continue
            }

            // Each match is inserted at index 0, so several "garrifen" packages end up in reverse
            // query order at the front.
            if (app.packageName.toString().indexOf("garrifen") != -1) {
                appsList.add(0, app)
                continue
            }

            appsList.add(app)
        }

        val appsPosition = getAppsPosition()
        // Saved packages are moved to the end in file order, so unsaved ones stay in front:
        // [A,B,C] with "C,A" becomes [B,C,A].
        if (appsPosition.isNotEmpty()) {
            val positionArr = appsPosition.split(",")
            for (packageName in positionArr) {
                // singleOrNull gives null for no match or for duplicates, so packages listed more
                // than once are not reordered.
                val app = appsList.singleOrNull { it.packageName == packageName }
                if (app != null) {
                    appsList.remove(app)
                    appsList.add(app)
                }
            }
        }

        return appsList
    }

    /**
     * Substring match: any package name containing "service" anywhere is excluded.
     */
    fun isBlackListApp(app: AppInfo): Boolean {
        val blackListApp = listOf("service", "bluestacks")
        for (packageName in blackListApp) {
            if (app.packageName.toString().indexOf(packageName) != -1) {
                return true
            }
        }

        return false
    }

    fun saveAppsPosition(appsList: ArrayList<AppInfo>) {
        val listPackageName = ArrayList<String>()
        for (app in appsList) {
            listPackageName.add(app.packageName.toString())
        }

        // An empty list writes an empty file, which getAppsList reads back as no saved order.
        val appsPositionStr = listPackageName.joinToString(",")
        val file = File(context.filesDir, POSITION_FILE_NAME)
        file.writeText(appsPositionStr)
    }

    fun getAppsPosition(): String {
        val file = File(context.filesDir, POSITION_FILE_NAME)
        if (!file.exists()) {
            return ""
        }

        return file.readText()
    }

    /**
     * Binding positions 0, 1, 2 in turn appends three colors, and later calls for those indices
     * return the same ones.
     */
    fun getBg(index: Int): Int {
        if (listBg.size > index) {
            return listBg[index]
        }

        val bg = getRandomColor()
        listBg.add(index, bg)

        return bg
    }
}
