/*
 * Serves a fixed list of fragments to a ViewPager by index, so page count and order follow the
 * list passed in.
 */
package com.gardevia.zipcardscan.presentation.widgets

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentListAdapter(fm: FragmentManager, fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {

    private var fragments: ArrayList<Fragment> = fragments

    override fun getItem(position: Int): Fragment {
        return this.fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
