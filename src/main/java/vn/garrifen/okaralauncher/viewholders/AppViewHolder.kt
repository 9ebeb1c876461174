/*
 * Binds one AppInfo to an inflated list row, showing its label, icon and background and forwarding
 * click, long-press and focus events to an optional listener.
 */
package vn.garrifen.okaralauncher.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.garrifen.okaralauncher.R
import vn.garrifen.okaralauncher.adapters.AppAdapter
import vn.garrifen.okaralauncher.models.AppInfo

/**
 * attachToRoot is false because RecyclerView attaches the row itself.
 */
class AppViewHolder(val context: Context, parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)) {

    private val txvLabel: TextView = itemView.findViewById(R.id.txvLabel)
    private val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
    /**
     * Null until bindTo first runs.
     */
    var app: AppInfo? = null

    fun bindTo(app: AppInfo, bg: Int, listener: AppAdapter.AppListener?) {
        this.app = app
        txvLabel.text = app.label.toString()
        imgIcon.setImageDrawable(app.icon)

        this.itemView.setBackgroundColor(bg)
        // These padding values are raw pixels, not dp.
        this.itemView.setPadding(10, 10, 10, 10)

        // Listeners are replaced on each bind, so a recycled row reports only its latest app.
        itemView.setOnClickListener {
            listener?.onClickApp(itemView, app)
        }

        itemView.setOnLongClickListener {
            listener?.onLongClickApp(app)
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }

        itemView.setOnFocusChangeListener { view, b ->
            listener?.onChangeFocus(view, b)
        }

    }

}
