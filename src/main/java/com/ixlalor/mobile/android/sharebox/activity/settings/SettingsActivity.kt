/*
 * Hosts the settings screen. Callers build its launch Intent with newIntent, which stores whether
 * instant upload should be shown. onCreate passes that flag to a SettingsFragment placed in the
 * frame container. The fragment is added only on a fresh start, and the Up button closes the
 * activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.replace
import com.ixlalor.mobile.android.sharebox.utils.fillIntentArguments

class SettingsActivity : BaseShareboxActivity() {
    companion object {
        private const val KEY_SHOW_INSTANT_UPLOAD = "KEY_SHOW_INSTANT_UPLOAD"

        @JvmStatic
        fun newIntent(
            context: Context,
            showInstantUpload: Boolean = false
        ): Intent {
            // The flag is stored under KEY_SHOW_INSTANT_UPLOAD, the same key onCreate reads back.
            val pairs = arrayOf(
                KEY_SHOW_INSTANT_UPLOAD to showInstantUpload
            )
            return Intent(context, SettingsActivity::class.java)
                .apply { fillIntentArguments(this, pairs) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would discard the restored one.
        if (savedInstanceState == null) {
            // This defaults to false when the Intent lacks the extra, for example when the
            // activity is started without newIntent.
            val showInstantUpload = intent.getBooleanExtra(KEY_SHOW_INSTANT_UPLOAD, false)
            supportFragmentManager.replace(R.id.frameContainer, SettingsFragment.newInstance(showInstantUpload))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the Up arrow enabled above. Finishing returns to whatever started
        // this activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Any other item returns false, reporting it as not handled here.
        return false
    }
}
