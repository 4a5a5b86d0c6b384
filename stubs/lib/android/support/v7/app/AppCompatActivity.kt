// Stand-in for the support library's AppCompatActivity (appcompat-v7 24, which uCrop 2.2.0's
// UCropActivity extends, is not served and clashes with androidx): androidx's AppCompatActivity,
// taking the support Toolbar and giving the support ActionBar.
package android.support.v7.app

import android.support.v7.widget.Toolbar

open class AppCompatActivity : androidx.appcompat.app.AppCompatActivity() {
    fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
    }

    @JvmName("getSupportActionBar")
    fun supportActionBarV7(): ActionBar? = super.getSupportActionBar()?.let { ActionBar(it) }
}
