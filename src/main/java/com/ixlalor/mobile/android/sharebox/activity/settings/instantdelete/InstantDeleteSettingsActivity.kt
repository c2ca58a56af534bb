/*
 * Shows an action bar with an up arrow and the free up space title, then places the preference
 * fragment in the content area on first creation; pressing up simply closes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete

import android.os.Bundle
import android.view.MenuItem
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.replace

/**
 * Free up space settings: hosts [InstantDeletePreferenceFragment].
 */
class InstantDeleteSettingsActivity : BaseShareboxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.free_up_space)

        // savedInstanceState is non-null only when the activity is re-created, and then the
        // fragment manager brings back the fragment it already held, so it is placed only once.
        if (savedInstanceState == null) {
            supportFragmentManager.replace(android.R.id.content, InstantDeletePreferenceFragment())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Returning false for any other item leaves it to other handlers.
        return false
    }
}
