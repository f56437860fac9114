/*
 * Supplies the tab pages, building a new Tovarlar_menu for position 0 and a new Korzina_oyna for
 * every other position.
 */
package com.valmera.forhouse.Asosiy;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valmera.forhouse.Buyurtma.Tovarlar_menu;
import com.valmera.forhouse.Korzina.Korzina_oyna;

/**
 * Pages of Tab_layout: 0 the menus, 1 the cart.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        // With this behaviour only the page on screen is resumed; the pages beside it stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return new Tovarlar_menu();
        return new Korzina_oyna();
    }

    @Override
    public int getCount() {
        // The count is whatever the caller passed, and every position above 0 is a cart page.
        return mNumOfTabs;
    }
}
