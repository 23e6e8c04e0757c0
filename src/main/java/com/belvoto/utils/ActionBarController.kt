package com.belvoto.utils

import android.app.Activity
import android.view.Menu

/**
 * Inflates option menus for the given activity.
 */
class ActionBarController(
        internal var mActivity: Activity,
        internal var mPreferenceUtils: PreferenceUtils
) {

    /**
     * Inflates the menu resource [menuResId] into [menu] using the activity's menu inflater.
     *
     * @return the menu that was inflated.
     */
    fun onCreateOptionsMenu(menu: Menu, menuResId: Int): Menu {
        val inflater = mActivity.menuInflater
        inflater.inflate(menuResId, menu)

        // The value read from unopend is not used; only the getter's own effect, if any, happens
        // here.
        mPreferenceUtils.unopend

        // The same menu instance that was passed in.
        return menu
    }
}
