/*
 * Builds a cancelable message dialog from a Bundle of arguments. The companion factories store the
 * header, the text and an optional HTTP status under fixed keys, and onCreateView reads them back
 * when the view is inflated. The header view is hidden unless a non-empty header was supplied. The
 * status is copied into httpStatus only when its key is present. Create fragments through
 * newInstance so that the arguments exist before onCreateView runs.
 */
package com.belvoto.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belvoto.R

/**
 * Dialog that shows a message with an optional header. The OK button closes the dialog and
 * finishes the hosting activity.
 */
class MessageDialogFragment : DialogFragment() {

    internal var mListener: OkCancelDialogFragment.DecisionListener? = null
    internal var messageTv: TextView? = null
    internal var headerTv: TextView? = null
    /**
     * -1 means no status was passed; newInstance never writes the key for -1, so in that case the
     * field keeps this default.
     */
    internal var httpStatus: Int = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initListener()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initListener()
        }
    }

    private fun initListener() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_message, container)

        messageTv = rootView.findViewById(R.id.fragment_dialog_message_text)
        headerTv = rootView.findViewById(R.id.fragment_dialog_message_header)

        // activity is null once the fragment is detached, and then only the dialog closes.
        rootView.findViewById<View>(R.id.fragment_message_ok_button)!!.setOnClickListener {
            dismiss()
            activity?.finish()
        }

        //get text argument
        if (arguments != null && arguments!!.containsKey(ARGS_TEXT)) {
            val txt = arguments?.getString(ARGS_TEXT)
            messageTv?.setText(txt)
        }

        //get header argument
        if (arguments != null && arguments!!.containsKey(ARGS_HEADER)) {
            val header = arguments!!.getString(ARGS_HEADER)
            if (header != null) {
                if (header.isNotEmpty()) {
                    headerTv!!.setText(header)
                } else {
                    headerTv!!.visibility = View.GONE
                }
            } else {
                headerTv!!.visibility = View.GONE
            }
        } else {
            headerTv!!.visibility = View.GONE
        }

        //get server response status
        if (arguments != null && arguments!!.containsKey(ARGS_HTTP_STATUS)) {
            httpStatus = arguments!!.getInt(ARGS_HTTP_STATUS)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {

        val FRAGMENT_TAG = MessageDialogFragment::class.java.name
        val ARGS_HEADER = "argsHeader"
        val ARGS_TEXT = "argsText"
        val ARGS_HTTP_STATUS = "argsStatus"

        /**
         * Delegates with a null header and status -1, so the header is hidden and no status key is
         * stored.
         */
        fun newInstance(text: String): MessageDialogFragment {
            return newInstance(null, text, -1)
        }

        fun newInstance(header: String?, text: String?, httpStatus: Int): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            val args = Bundle()
            args.putString(ARGS_HEADER, header)
            args.putString(ARGS_TEXT, text)
            // Skipping -1 leaves the key absent, which onCreateView treats the same as no status.
            if(httpStatus != -1) args.putInt(ARGS_HTTP_STATUS, httpStatus)
            fragment.arguments = args
            fragment.isCancelable = true
            return fragment
        }

        /**
         * Behaves like the three-argument factory with status -1, except that the header cannot be
         * null by type.
         */
        fun newInstance(header: String, text: String): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            val args = Bundle()
            args.putString(ARGS_HEADER, header)
            args.putString(ARGS_TEXT, text)
            fragment.arguments = args
            fragment.isCancelable = true
            return fragment
        }
    }
}
