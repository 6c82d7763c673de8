/*
 * Activity base that, on first creation only, adds the fragment from createFragment to the root
 * content view and then passes it to showFragment.
 */
package com.gardevia.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment

abstract class SingleFragmentActivity<V : Fragment> : SwipeBackActivity() {

    abstract fun createFragment(): V

    abstract fun showFragment(fragment: V)

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // here as well would stack a second copy.
        if (savedInstanceState == null) {
            try {
                val fragment = createFragment()
                supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit()

                showFragment(fragment)
            } catch (e: Exception) {
                // the fragment is not shown if adding it fails
            }

        }
    }

}
