/*
 * Asks the user to correct a phone number after an error and returns the rebuilt number, together
 * with the error type, to the host activity through DialogListeners. onCreate reads the message,
 * number, prefix and type from the arguments and starts a request for country prefixes. A
 * successful result fills a spinner with those prefixes, behind a placeholder row, and Continue
 * joins the selected code to the edited number. A failed or unsuccessful request falls back to the
 * prefix that was passed in. Because the request starts before the view exists, every view update
 * goes through view?. and is skipped while there is no view, and onDestroy disposes the request.
 */
package com.belvoto.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.controllers.DialogListeners
import com.belvoto.data.model.CountryEntity
import com.belvoto.ui.adapter.PhonePrefixAdapter
import com.belvoto.utils.schedulers.RxSchedulersProvider
import io.reactivex.disposables.Disposable
import retrofit2.Response

class ErrorNumberDialogFragment : DialogFragment() {

    /**
     * -1 when the arguments lack a type; it is passed back to the host unchanged.
     */
    var errorType: Int = 0
    private var mListener: DialogListeners? = null
    var errorMessage: String = ""
    var number: String = ""
    var prefix: String = ""
    var newPhoneNumber: String = ""
    lateinit var mPhonePrefixAdapter: PhonePrefixAdapter
    lateinit var rxSchedulersProvider: RxSchedulersProvider
    private var countryRequest: Disposable? = null

    override fun onAttach(activity: Activity) {
        // Throws if the activity does not implement DialogListeners.
        mListener = activity as DialogListeners
        super.onAttach(activity)
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rxSchedulersProvider = RxSchedulersProvider()
        if (arguments != null) {
            errorType = arguments!!.getInt(ARGS_ERROR_TYPE, -1)
            // The defaults apply only when a key is missing; newInstance always stores all four
            // keys.
            errorMessage = arguments!!.getString(ARGS_TEXT, "Error with phone number")
            number = arguments!!.getString(ARGS_NUMBER, "")
            prefix = arguments!!.getString(ARGS_PREFIX, "")
        }
        performCountryRequest()
    }


    private fun performCountryRequest() {
        // The subscription is kept so that onDestroy can cancel a result that is still pending.
        countryRequest = BelvoTo.cityApi
            .getCountriesPrefixes()
            .compose(rxSchedulersProvider.getIoToMainTransformerSingle())
            .subscribe(this::onCountryResult, this::onError)

    }


    /**
     * Errors are printed, and the dialog goes on without a prefix list.
     */
    private fun onError(error: Throwable) {
        println(error)
        showWithoutPrefixList()
    }

    /**
     * The message and number still show, and Continue keeps the prefix the dialog was given.
     */
    private fun showWithoutPrefixList() {
        view?.findViewById<TextView>(R.id.errorText)?.text = errorMessage
        view?.findViewById<EditText>(R.id.phoneEt)?.setText(number)
        view?.findViewById<Button>(R.id.btnContinue)?.setOnClickListener {
            // The prefix and the typed text are joined with no separator, e.g. "+1" and "555" give
            // "+1555".
            newPhoneNumber = "$prefix${view?.findViewById<EditText>(R.id.phoneEt)!!.text}"
            mListener?.onErrorNumberDialogClick(errorType, newPhoneNumber)
            dismiss()
        }
    }


    private fun onCountryResult(response: Response<List<CountryEntity>>) {
        if (response.isSuccessful) {
            // Copied into a mutable list so the placeholder row can be inserted.
            val list = response.body()!!.toMutableList()

            // The placeholder takes position 0, so a spinner whose prefix does not match anything
            // shows it by default and the real countries start at index 1.
            list.add(0, CountryEntity(666, "---", "", "", null))

            mPhonePrefixAdapter = PhonePrefixAdapter(this.context, list)

            view?.findViewById<Spinner>(R.id.prefixSp)?.adapter = mPhonePrefixAdapter

            view?.findViewById<TextView>(R.id.errorText)?.text = errorMessage

            view?.findViewById<EditText>(R.id.phoneEt)?.setText(number)

            // Needs mPhonePrefixAdapter to be set first, which is why it runs only after the
            // adapter is assigned above.
            setPrefixSp(prefix)

            view?.findViewById<Button>(R.id.btnContinue)?.setOnClickListener {
                // Reads the code of whichever entry is selected when Continue is pressed, not the
                // prefix from the arguments.
                val prefixCode =
                    mPhonePrefixAdapter.getItem(view!!.findViewById<Spinner>(R.id.prefixSp)!!.selectedItemPosition)?.code

                newPhoneNumber = "$prefixCode${view?.findViewById<EditText>(R.id.phoneEt)!!.text}"
                mListener?.onErrorNumberDialogClick(errorType, newPhoneNumber)
                dismiss()
            }

        } else {
            // A non-successful response is treated the same as a network error.
            showWithoutPrefixList()
        }

    }


    fun setPrefixSp(prefix: String) {
        // findPositionByPrefix returns -1 when nothing matches; the selection then stays on the
        // placeholder.
        if (mPhonePrefixAdapter.findPositionByPrefix(prefix) != -1) {
            view?.findViewById<Spinner>(R.id.prefixSp)
                ?.setSelection(mPhonePrefixAdapter.findPositionByPrefix(prefix))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_error_number, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing stops onCountryResult or onError from running after the fragment is destroyed.
        countryRequest?.dispose()
        countryRequest = null
        super.onDestroy()
    }

    companion object {
        val FRAGMENT_TAG: String = ErrorNumberDialogFragment::class.java.name

        val ARGS_TEXT = "text_dialog_message"
        val ARGS_ERROR_TYPE = "error_type_dialog"
        val ARGS_NUMBER = "number_dialog"
        val ARGS_PREFIX = "prefix_dialog"

        fun newInstance(
            errorMessage: String,
            errorType: Int, number: String = "",
            prefix: String = ""
        ): ErrorNumberDialogFragment {
            // Values are stored in the arguments so that they survive the fragment being recreated
            // and are read back in onCreate.
            val fragment = ErrorNumberDialogFragment()
            val bundle = Bundle()
            bundle.putString(ARGS_TEXT, errorMessage)
            bundle.putString(ARGS_NUMBER, number)
            bundle.putString(ARGS_PREFIX, prefix)
            bundle.putInt(ARGS_ERROR_TYPE, errorType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
