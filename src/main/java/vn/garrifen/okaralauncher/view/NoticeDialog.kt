/*
 * Shows an HTML-formatted message in a dialog with no title, a transparent window and a close
 * button. The text may be set before or after showing: setText always stores it and, once the view
 * exists, renders it on the UI thread, while onViewCreated renders whatever was stored. show does
 * nothing without a FragmentManager.
 */
package vn.garrifen.okaralauncher.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import vn.garrifen.okaralauncher.R

class NoticeDialog : DialogFragment() {
    /**
     * Raw HTML source; kept so text set before inflation can be applied in onViewCreated.
     */
    private var text: String = ""

    fun show(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }

        super.show(fragmentManager, "NoticeDialog")
    }

    fun setText(text: String) {
        this.text = text
        // Before the view exists, only the field is stored, and onViewCreated later shows it.
        if (view?.findViewById<TextView>(R.id.tvConfirmDialogMessage) != null) {
            // Posting to the UI thread lets callers on other threads use setText; with no activity
            // attached, only the field changes.
            activity?.runOnUiThread {
                val tvConfirmDialogMessage = requireView().findViewById<TextView>(R.id.tvConfirmDialogMessage)
                // Compact HTML mode on API 24 and up, the single-argument form below that.
                tvConfirmDialogMessage.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(text)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Renders text that was given before the view was created.
        setText(text)

        val btnConfirmDialogClose = requireView().findViewById<Button>(R.id.btnConfirmDialogClose)
        btnConfirmDialogClose.setOnClickListener {
            dismiss()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Window features must be requested before content is set, which is why this happens here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // With a transparent window background, only the layout's own background shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }
}
