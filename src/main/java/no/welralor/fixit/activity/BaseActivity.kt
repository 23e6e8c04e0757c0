/*
 * Base activity that finishes when the toolbar home button is tapped and inflates data-binding
 * layouts tied to its own lifecycle. It routes the back press to fragments first. For each
 * top-level BaseFragment, its BaseFragment children are asked before the fragment itself. The
 * first one that returns true consumes the event, and the activity's default back handling is
 * skipped.
 */
package no.welralor.fixit.activity

import android.os.Bundle
import android.os.PersistableBundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseActivity  : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets the layout as the content view and makes this activity the binding's lifecycle owner.
     * The cast to T is unchecked, so a wrong T fails where the result is used. A null binding
     * throws NullPointerException.
     */
    fun <T: ViewDataBinding> bind(id: Int) : T {
        val binding=  DataBindingUtil.setContentView<ViewDataBinding>(this, id)
        if (binding != null) {
            binding.lifecycleOwner = this
            @Suppress("UNCHECKED_CAST")
            return binding as T
        } else {
            throw NullPointerException()
        }
    }

    override fun onBackPressed() {
        // An empty branch means a fragment already handled the press.
        if (notifyFragments()) {

        } else {
            super.onBackPressed()
        }
    }

    private fun notifyFragments(): Boolean {
        var notify = false
        for (fragment in supportFragmentManager.fragments) {
            if (fragment.let { it is BaseFragment }) {
                val baseFragment: BaseFragment = (fragment as BaseFragment)
                val fragmentManager = baseFragment.childFragmentManager
                // Children are asked first, so a nested screen can consume back before its parent
                // does.
                for (subFragment in fragmentManager.fragments) {
                    if (subFragment.let { it is BaseFragment }) {
                        notify = (subFragment as BaseFragment).onBackPressed()
                        if (notify)
                            break
                    }
                }

                // The parent fragment is asked only when no child consumed the press.
                if (!notify)
                    notify = baseFragment.onBackPressed()

                if (notify)
                    break
            }
        }

        return notify
    }
}
