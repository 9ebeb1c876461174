/*
 * Home screen with three tiles: one launches another installed app found by package name, one
 * opens system settings, one opens the AppActivity grid. Back presses are ignored, so this screen
 * stays in front.
 */
package vn.garrifen.okaralauncher.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import vn.garrifen.okaralauncher.R
import vn.garrifen.okaralauncher.view.NoticeDialog

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initListener()
    }


    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rlGarrifen).setOnClickListener {
            openGarrifenApp()
        }
        findViewById<LinearLayout>(R.id.rlSetting).setOnClickListener {
            val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.rlApps).setOnClickListener {
            val intent = Intent(this, AppActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Scans launcher activities and takes the first package containing the searched prefix; if
     * none matches, garrifenPackageName stays empty and a notice dialog is shown instead.
     */
    private fun openGarrifenApp(){
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        var garrifenPackageName = ""
        for (info in packageManager.queryIntentActivities(intent,PackageManager.GET_META_DATA)) {
            val packageName = info.activityInfo.packageName
            // This app's own package also contains the searched prefix, so it is skipped to avoid
            // launching itself.
            if(packageName == this.packageName){
                continue
            }
            else if (packageName.indexOf("vn.garrifen") != -1){
                garrifenPackageName = packageName
                break
            }
        }
        Log.i("Main", garrifenPackageName)
        if (!garrifenPackageName.isEmpty()){
            val intent = packageManager.getLaunchIntentForPackage(garrifenPackageName)
            startActivity(intent)
        }else{
            showDialogNotFound()
        }
    }

    /**
     * Left empty so back never leaves this screen.
     */
    override fun onBackPressed() {
    }

    private fun showDialogNotFound(){
        // Shows the fixed install-instructions message through the fragment manager.
        val dialog = NoticeDialog()
        dialog.setText("Mời bạn tải & cài đặt phần mềm GARRIFEN tại http://download.example")
        dialog.show(supportFragmentManager)
    }
}
