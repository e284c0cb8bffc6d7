/*
 * Feeds a view pager a fixed list of fragments, with tab titles read from a parallel list at the
 * same position.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.ArrayList

class MViewPageAdapter(fragmentManager:FragmentManager, private val fragments:ArrayList<Fragment>, private val titles:ArrayList<String>)
    :FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The page count comes from fragments alone, so titles needs at least as many entries or
     * getPageTitle throws for the later pages.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
