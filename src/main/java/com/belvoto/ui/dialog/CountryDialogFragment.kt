/*
 * Dialog that loads the default country list from the city API once created and shows it in a
 * RecyclerView. Choosing a country forwards it to the host activity and closes the dialog. The
 * request starts in onCreate, before any view exists, and its result fills the RecyclerView of the
 * inflated layout. An unsuccessful, empty or failed response dismisses the dialog. The host
 * activity must implement CountryListDataAdapter.ClickCountryListener, which is held from onAttach
 * until onDetach, and onDestroy disposes the pending request.
 */
package com.belvoto.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.CountryResponsEntity
import com.belvoto.utils.PreferenceUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import io.reactivex.disposables.Disposable

import retrofit2.Response

class CountryDialogFragment : DialogFragment(), CountryListDataAdapter.ClickCountryListener {
    internal var giftCardId: Long = 0

    internal lateinit var mPreferenceUtils: PreferenceUtils

    private var mListener: CountryListDataAdapter.ClickCountryListener? = null

    lateinit var rxSchedulersProvider: RxSchedulersProvider

    private var countryRequest: Disposable? = null

    override fun onCountryClick(country: CountryEntity) {
        if (mListener != null) {
            // With no listener attached, a click still dismisses the dialog.
            mListener!!.onCountryClick(country)
        }
        dismiss()
    }

    override fun onAttach(activity: Activity) {
        // The cast throws ClassCastException when the host activity does not implement the
        // listener.
        mListener = activity as CountryListDataAdapter.ClickCountryListener
        super.onAttach(activity)
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rxSchedulersProvider = RxSchedulersProvider()
        // newInstance passes an empty Bundle, so this falls back to -1 unless a caller adds the
        // key.
        giftCardId = arguments?.getLong(ARGS_GIFTCARD_ID, -1) ?: -1

        performCountryRequest()
    }


    private fun performCountryRequest() {
        countryRequest = BelvoTo.cityApi
            .getDefaultCountries()
            .compose(rxSchedulersProvider.getIoToMainTransformerSingle())
            .subscribe(
                { countryResponse ->
                    onCountryResult(
                        countryResponse
                    )
                },
                { err -> onError(err) }
            )
    }


    private fun onCountryResult(response: Response<CountryResponsEntity>) {

        val countryResponse: CountryResponsEntity? = response.body()

        // The list is shown only for a successful response with a body and at least one country.
        // Anything else dismisses the dialog.
        if (response.isSuccessful && countryResponse != null && countryResponse.countries.isNotEmpty()) {
            // If the response arrives while there is no view, these safe calls do nothing and the
            // list stays empty.
            view?.findViewById<RecyclerView>(R.id.mCountryRecycler)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            view?.findViewById<RecyclerView>(R.id.mCountryRecycler)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.mCountryRecycler)?.adapter =
                CountryListDataAdapter(
                    context!!,
                    countryResponse.countries,
                    this
                )
        } else {
            dismiss()
        }
    }


    private fun onError(e: Throwable) {
        dismiss()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_countries, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing stops a late response from touching a destroyed fragment.
        countryRequest?.dispose()
        countryRequest = null
        super.onDestroy()
    }


    companion object {
        val FRAGMENT_TAG = CountryDialogFragment::class.java.name
        /**
         * Bundle key read in onCreate for giftCardId.
         */
        val ARGS_GIFTCARD_ID = "argsGiftCardId"

        fun newInstance(): CountryDialogFragment {
            val frag = CountryDialogFragment()
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }

}
