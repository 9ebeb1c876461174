/*
 * Shows the apps from AppHelper in a D-pad-driven grid and lets the user launch, rearrange,
 * inspect or uninstall them. A long press stores the app and its adapter index in selectedApp and
 * selectedPosition, then opens a side drawer whose menu acts on that selection. Choosing move sets
 * enableMove, under which arrow keys swap the selected app with a neighbour in the adapter;
 * clicking then ends the mode and saves the order through AppHelper. The list is reloaded from
 * AppHelper on every resume and whenever the uninstall screen returns.
 */
package vn.garrifen.okaralauncher.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import vn.garrifen.okaralauncher.GRID_SPAN_COUNT
import vn.garrifen.okaralauncher.R
import vn.garrifen.okaralauncher.adapters.AppAdapter
import vn.garrifen.okaralauncher.helpers.AppHelper
import vn.garrifen.okaralauncher.models.AppInfo

class AppActivity : AppCompatActivity(), AppAdapter.AppListener,
    NavigationView.OnNavigationItemSelectedListener {

    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private val appHelper = AppHelper(this)
    /**
     * When true, arrow keys rearrange apps instead of moving focus, focus animations are skipped,
     * and a click confirms the new order.
     */
    private var enableMove = false
    private var mAdapter: AppAdapter? = null
    private var lm: GridLayoutManager?=null
    /**
     * Adapter index of the app chosen by long press; onKeyDown updates it after each swap so it
     * follows the moved app.
     */
    private var selectedPosition: Int = 0
    private var selectedApp: AppInfo?=null
    /**
     * Matched in onActivityResult so the grid is reloaded once the uninstall screen closes.
     */
    private val REQUEST_CODE_UNINSTALL = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        setNavigationViewListener()
        setupRecyclerView()
    }

    /**
     * Back undoes the innermost state first: an open drawer, then move mode, and only then the
     * default behaviour; leaving move mode here skips the save that onClickApp performs.
     */
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))  {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else if(enableMove){
            enableMove = false
        }else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAppsList()
        // If the drawer was open when the activity paused, focus goes back to it so D-pad input
        // reaches the menu rather than the grid.
        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
            navigationView.requestFocus()
        }
    }

    /**
     * Target index is computed on the flat list: with 5 columns and selectedPosition 7, UP gives
     * 2, DOWN 12, LEFT 6, RIGHT 8; LEFT from 5 gives 4, the last item of the previous row.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (enableMove){
            // Keys other than the arrows leave the item where it is
            var newPosition = -1
            when (keyCode){
                KeyEvent.KEYCODE_DPAD_UP ->{
                    newPosition =selectedPosition - GRID_SPAN_COUNT
                }
                KeyEvent.KEYCODE_DPAD_DOWN ->{
                    newPosition =selectedPosition + GRID_SPAN_COUNT
                }
                KeyEvent.KEYCODE_DPAD_LEFT ->{
                    newPosition =selectedPosition - 1
                }
                KeyEvent.KEYCODE_DPAD_RIGHT ->{
                    newPosition =selectedPosition + 1
                }
            }
            // Catches non-arrow keys (still -1) and UP from the top row, e.g. 3 - 5 = -2.
            if (newPosition < 0) return super.onKeyDown(keyCode, event)
            // Rejects moves past the last item, e.g. 12 items with selectedPosition 9 and DOWN
            // gives 14, which is out of range.
            if (newPosition >= mAdapter!!.itemCount) return super.onKeyDown(keyCode, event)
            mAdapter?.swapItems(selectedPosition, newPosition)
            // The view at the old index now holds the swapped-in app; it is scaled so the grid
            // keeps the same highlight look.
            scaleIn(lm?.findViewByPosition(selectedPosition))
            selectedPosition = newPosition
            // Read back from the list so selectedApp stays the app being moved.
            selectedApp = mAdapter?.appsList!!.get(newPosition)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds the grid with GRID_SPAN_COUNT columns, routes adapter clicks and focus changes to
     * this activity, and gives the grid initial focus so the D-pad starts there.
     */
    private fun setupRecyclerView() {
        mAdapter = AppAdapter(this, appHelper.getAppsList())
        lm = GridLayoutManager(this, GRID_SPAN_COUNT)
        findViewById<RecyclerView>(R.id.rcvAppsList).apply {
            layoutManager = lm
        }
        mAdapter?.listener = this
        findViewById<RecyclerView>(R.id.rcvAppsList).apply {
            adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.rcvAppsList).requestFocus()
    }


    /**
     * In move mode a click confirms: it ends the mode, refocuses the moved item and saves the
     * current list order; otherwise it launches the app through its package's launch intent.
     */
    override fun onClickApp(v: View, app: AppInfo) {
        if(enableMove) {
            enableMove = false
            lm?.findViewByPosition(selectedPosition)?.requestFocus()
            appHelper.saveAppsPosition(mAdapter!!.appsList)
        }else {
            scaleIn(v)
            val intent = packageManager.getLaunchIntentForPackage(app.packageName.toString())
            startActivity(intent)
        }
    }

    override fun onLongClickApp(app: AppInfo) {
        selectedApp = app
        // indexOf returns -1 when the app is not in the adapter's current list.
        selectedPosition = mAdapter?.appsList!!.indexOf(app)
        mDrawerLayout.openDrawer(GravityCompat.START)
        // Drawer header shows the icon and label of the app the menu will act on.
        navigationView.findViewById<ImageView>(R.id.nav_iconApp).setImageDrawable(app.icon)
        navigationView.findViewById<TextView>(R.id.nav_appName).text = app.label
        navigationView.requestFocus()
    }

    /**
     * While moving, focus changes are not animated; onKeyDown scales views itself after each swap.
     */
    override fun onChangeFocus(v: View, hasFocus: Boolean) {
        if (!enableMove){
            if(hasFocus){
                scaleIn(v)
            }else{
                scaleOut(v)
            }
        }
    }

    fun scaleIn(v: View?){
        val animation = AnimationUtils.loadAnimation(this, R.anim.scale_tv_in)
        v?.startAnimation(animation)
        // fillAfter keeps the view at its end scale after the animation finishes.
        animation.fillAfter = true
    }

    fun scaleOut(v: View?) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.scale_tv_out)
        v?.startAnimation(animation)
        animation.fillAfter = true
    }


    /**
     * Every menu id acts on selectedApp or the drawer; true is returned for any item, marking it
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.nav_close ->{
                closeNavigation()
            }
            R.id.nav_info ->{
                showAppDetail()
            }
            R.id.nav_move ->{
                enableMove()
            }
            R.id.nav_setting ->{
                goToAndroidSetting()
            }
            R.id.nav_uninstall ->{
                unInstallApp()
            }
        }
        return true
    }

    /**
     * Closing the drawer also refocuses the selected item, so the first arrow key moves from it.
     */
    fun enableMove(){
        enableMove = true
        closeNavigation()
    }

    fun closeNavigation(){
        mDrawerLayout.closeDrawers()
        // findViewByPosition yields null for an index with no laid-out view, in which case no
        // focus request is made.
        lm?.findViewByPosition(selectedPosition)?.requestFocus()
    }

    private fun setNavigationViewListener() {
        navigationView.setNavigationItemSelectedListener(this)
    }

    private fun unInstallApp() {
        closeNavigation()
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
        // package.
        val packageURI = Uri.parse("package:${selectedApp?.packageName}")
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
        startActivityForResult(uninstallIntent, REQUEST_CODE_UNINSTALL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is refreshed whatever the resultCode, so a cancelled uninstall simply reloads
        // the same apps.
        if (requestCode == REQUEST_CODE_UNINSTALL) {
            refreshAppsList()
        }
    }

     fun refreshAppsList() {
        mAdapter?.refreshAppsList(appHelper.getAppsList())
    }

    private fun showAppDetail() {
        val detailsIntent = newAppDetailsIntent()
        startActivity(detailsIntent)
    }

    /**
     * Chooses the app-details screen by SDK level: GINGERBREAD and later use the public settings
     * action with a package URI; FROYO and older open the settings class directly, passing the
     * package under a different extra key in each case.
     */
    fun newAppDetailsIntent(): Intent {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:${selectedApp?.packageName}")
            return intent
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("pkg", selectedApp?.packageName)
            return intent
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", selectedApp?.packageName)
            return intent
        }
    }

    fun goToAndroidSetting() {
        // Opens the main system settings screen, unrelated to selectedApp.
        startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}
