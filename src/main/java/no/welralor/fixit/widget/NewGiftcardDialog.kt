/*
 * Shows a title-less dialog that greets a customer and a salon, each shown as a localized prefix
 * followed by the name in bold. The cancel button only dismisses the dialog, while the OK button
 * only notifies the listener passed in by the caller.
 */
package no.welralor.fixit.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Window
import android.widget.Button
import android.widget.TextView
import no.welralor.fixit.R
import no.welralor.fixit.util.setSafeClickListener

class NewGiftcardDialog(
        ctx: Context,
        private val customerName: String,
        private val salonName: String,
        private val listener: OnClickListener
) : Dialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gift_card)

        findViewById<TextView>(R.id.congratsNameTv).apply {
            // The name is HTML-escaped first so that characters such as < or & in it show as text
            // and are not parsed as markup by fromHtml.
            val html = context.getString(R.string.giftcard_dialog_name_text) + " <b>${TextUtils.htmlEncode(customerName)}</b>"
            text = Html.fromHtml(html)
        }

        findViewById<TextView>(R.id.congratsSalonTv).apply {
            val html = context.getString(R.string.giftcard_dialog_salon_text) + " <b>${TextUtils.htmlEncode(salonName)}</b>"
            text = Html.fromHtml(html)
        }

        findViewById<Button>(R.id.buttonCancel).apply {
            setSafeClickListener {
                dismiss()
            }
        }

        findViewById<Button>(R.id.buttonOk).apply {
            // Unlike cancel, OK does not dismiss, so the listener decides whether and when the
            // dialog closes.
            setSafeClickListener {
                listener.onOkButtonClick()
            }
        }
    }

    interface OnClickListener {
        fun onOkButtonClick()
    }
}
