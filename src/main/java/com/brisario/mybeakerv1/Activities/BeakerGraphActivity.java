/*
 * Shows four tabbed pages in a ViewPager, and the tab strip takes its labels from the same
 * adapter. Both the page count and the tab titles come from kTabTitles, while the switch in
 * getItem picks which fragment each position gets. Positions 0 to 2 give the day, week and month
 * pages, and any other position gives the users page.
 */
package com.brisario.mybeakerv1.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brisario.mybeakerv1.R;
import com.brisario.mybeakerv1.TabFragments.UserFragment;
import com.brisario.mybeakerv1.TabFragments.dayFragment;
import com.brisario.mybeakerv1.TabFragments.monthFragment;
import com.brisario.mybeakerv1.TabFragments.weekFragment;

/**
 * Statistics of the current user: day, week and month tabs, and the users tab to pick another.
 */
public class BeakerGraphActivity extends AppCompatActivity {
    /**
     * The order must match the switch in getItem: index 0 to 2 pair with the day, week and month
     * fragments, and index 3 pairs with the users fragment. The length sets the tab count.
     */
    private static final String[] kTabTitles = {"Dag", "Week", "Maand", "Gebruikers"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beaker_graph);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when a page is first needed, then keeps that
        // fragment in the fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new dayFragment();
                    case 1:
                        return new weekFragment();
                    case 2:
                        return new monthFragment();
                    default:
                        return new UserFragment();
                }
            }

            @Override
            public int getCount() {
                return kTabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return kTabTitles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
