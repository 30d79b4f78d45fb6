/*
 * Supplies two tab pages, each a status list fragment; the titles array gives both the tab labels
 * and the page count.
 */
package com.syderix.whatsappstatusdownloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syderix.whatsappstatusdownloader.fragment.StatusListFragment;

public class StatusPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles = {"Whats App", "Saved"};

    public StatusPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Position 0 gets list type 5; any other position, here only 1, gets type 6.
     */
    @Override
    public Fragment getItem(int position) {
        // 5: WhatsApp statuses, 6: saved statuses
        if (position == 0) {
            return StatusListFragment.newInstance(5);
        } else
            return StatusListFragment.newInstance(6);
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to the default, which keeps existing pages in place on notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
