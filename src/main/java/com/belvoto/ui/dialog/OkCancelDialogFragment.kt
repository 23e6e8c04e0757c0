package com.belvoto.ui.dialog

import androidx.fragment.app.DialogFragment

/**
 * Dialog that asks the user to confirm or cancel. Its host implements DecisionListener.
 */
class OkCancelDialogFragment : DialogFragment() {

    interface DecisionListener {
        fun onOk()
        fun onCancel()
    }
}
