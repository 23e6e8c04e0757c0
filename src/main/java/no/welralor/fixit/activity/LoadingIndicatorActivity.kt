package no.welralor.fixit.activity

import android.view.View
import no.welralor.fixit.R

/**
 * An abstract activity that can show and hide a loading indicator view.
 */
abstract class LoadingIndicatorActivity : BaseActivity() {

    /**
     * Returns null when the layout lacks loaderView, which turns show and hide into no-ops.
     */
    protected open fun getLoadingIndicatorView(): View? {
        return findViewById(R.id.loaderView)
    }

    private fun setLoading(isLoading: Boolean) {
        // GONE frees the layout space as well as hiding the view.
        getLoadingIndicatorView()?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    protected fun showLoading() {
        setLoading(true)
    }

    protected fun hideLoading() {
        setLoading(false)
    }
}
