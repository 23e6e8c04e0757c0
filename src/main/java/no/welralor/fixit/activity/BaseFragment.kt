/*
 * Base fragment that offers data-binding inflation and an onBackPressed hook that BaseActivity
 * calls; returning true consumes the back press.
 */
package no.welralor.fixit.activity

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    lateinit var root: View

    fun appCompatActivity() : AppCompatActivity {
        return (activity as AppCompatActivity)
    }

    fun<T: ViewDataBinding> bind(id: Int, container: ViewGroup?) : T {
        // The view is not attached to the container, because the fragment manager attaches it. The
        // lifecycle owner is the host activity.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(layoutInflater, id, container, false)
        if (binding != null) {
            binding.lifecycleOwner = activity
            @Suppress("UNCHECKED_CAST")
            return binding as T
        } else {
            throw NullPointerException()
        }
    }

    /**
     * Returning false by default lets the press fall through to the parent fragment or the
     * activity.
     */
    open fun onBackPressed() : Boolean {
        return false
    }

    open fun bindFragmentSelected(b: Boolean) {

    }
}
