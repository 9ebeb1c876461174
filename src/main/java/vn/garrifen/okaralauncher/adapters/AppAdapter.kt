/*
 * Shows the launcher's apps in a RecyclerView, binding each AppInfo into an AppViewHolder together
 * with a background color for its position from an AppHelper and the current listener. swapItems
 * reorders the backing list in place and reports a move. refreshAppsList swaps in a whole new list
 * and rebinds everything.
 */
package vn.garrifen.okaralauncher.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import vn.garrifen.okaralauncher.helpers.AppHelper
import vn.garrifen.okaralauncher.models.AppInfo
import vn.garrifen.okaralauncher.viewholders.AppViewHolder

class AppAdapter(val context: Context, var appsList: ArrayList<AppInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Colors are keyed by position, not by app, so an app takes the color of whatever slot it is
     * bound in.
     */
    val appHelper = AppHelper(context)
    /**
     * Read at each bind, so holders bound before it is set receive null.
     */
    var listener: AppListener? = null

    interface AppListener {
        fun onChangeFocus(v: View, hasFocus: Boolean)
        fun onClickApp(v: View, app: AppInfo)
        fun onLongClickApp(app: AppInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AppViewHolder(context, parent)
    }

    override fun getItemCount(): Int = appsList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is AppViewHolder) {
            return
        }

        val app = appsList[position]
        val bg = appHelper.getBg(position)
        holder.bindTo(app, bg, this.listener)
    }

    /**
     * Remove then insert: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D]; both indices must lie within
     * the list.
     */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        val item = appsList.removeAt(fromPosition)

        appsList.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun refreshAppsList(newAppsList: ArrayList<AppInfo>) {
        // The list reference is kept rather than copied, and all visible rows are rebound.
        appsList = newAppsList
        notifyDataSetChanged()
    }
}
