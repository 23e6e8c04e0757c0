/*
 * Abstract base for the app's activities. onCreate builds the preference, toast and scheduler
 * helpers, and subclasses call initToolbar after setting a layout that holds the toolbar views.
 * Subscriptions go into one CompositeDisposable that onDestroy disposes. It also wraps Dexter
 * permission checks and reuses dialog fragments found by tag.
 */
package com.belvoto.ui.activity

import android.app.Activity
import android.preference.PreferenceManager
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.belvoto.R
import com.belvoto.evol.diggecard.ToastUtils
import com.belvoto.utils.HttpErrorUtils
import com.belvoto.utils.PreferenceUtils
import com.belvoto.utils.schedulers.RxSchedulersProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.single.PermissionListener

import io.reactivex.disposables.CompositeDisposable

abstract class BaseDCActivity : AppCompatActivity() {

    var activity1: Activity? = null

    /**
     * Subclasses add their subscriptions here; once disposed in onDestroy it cannot be reused.
     */
    protected var disposables = CompositeDisposable()

    private var navigation: BottomNavigationView? = null
    private var mProgressDialog: ProgressBar? = null
    protected var mMenu: Menu? = null
    lateinit var mPreferenceUtils: PreferenceUtils
    internal lateinit var mToastUtils: ToastUtils
    lateinit var mHttpErrorUtils: HttpErrorUtils
    protected lateinit var toolbar: Toolbar
    protected lateinit var titleTv: TextView
    protected lateinit var ivLogo: ImageView
    lateinit var rxSchedulersProvider: RxSchedulersProvider

    protected abstract fun getActivity(): Activity

    protected fun getModule(): Any? {
        return null
    }

    /**
     * Needs a layout that has tool_bar, toolbar_title and logo_iv; the !! throws if any is absent.
     */
    protected fun initToolbar(showHomeEnabled: Boolean, homeAsUpEnabled: Boolean, titleId: Int): Toolbar {
        toolbar = findViewById(R.id.tool_bar)!!
        titleTv = findViewById(R.id.toolbar_title)!!
        ivLogo = findViewById(R.id.logo_iv)!!
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(showHomeEnabled)
            // The built-in title is hidden, so titleTv is where the screen title is shown.
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(showHomeEnabled)
            // This second call overrides the one before it, so the up arrow follows
            // homeAsUpEnabled, not showHomeEnabled.
            setDisplayHomeAsUpEnabled(homeAsUpEnabled)
        }

        return toolbar
    }


    fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        mPreferenceUtils = PreferenceUtils(prefs)
        mToastUtils = ToastUtils(this)
        rxSchedulersProvider = RxSchedulersProvider()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription added to disposables, so no results arrive after the
        // activity is gone; one added later (a status poll still posted) ends at once.
        disposables.dispose()
    }

    protected fun checkPermission(
        activity: Activity,
        listener: PermissionListener,
        permission: String
    ) {
        // The result reaches the given listener rather than being returned.
        Dexter.withActivity(activity).withPermission(permission).withListener(listener)
            .check()
    }


    /**
     * Does nothing if the id is not found or the view is not a TextView.
     */
    protected fun setText(resId: Int, str: String) {
        (findViewById<View>(resId) as? TextView)?.text = str
    }

    /**
     * Returns false when a dialog with this tag already exists, re-showing it if it is no longer
     * added; true tells the caller to create a new one.
     */
    fun shouldCreatedNewDialog(tag: String): Boolean {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.let {
            addAndShowDialog(it, tag)
            return false
        }
        return true
    }


    fun addAndShowDialog(fragment: DialogFragment, tag: String) {
        // Showing a fragment that is already added would add it a second time, so that case is
        // skipped.
        if (fragment.isAdded.not()) {
            fragment.show(supportFragmentManager, tag)
        }

    }

}
