/*
 * Sets up the main screen as a ViewPager with three titled fragment pages: frames, album and more
 * apps. The adapter builds a fresh fragment for each position it asks for. The titles array sets
 * both the page count and the tab labels, so the switch in getItem must stay in step with it.
 */
package com.mivovel.butterflyphotoframes.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.fragment.AlbumFragment;
import com.mivovel.butterflyphotoframes.fragment.FrameFragment;
import com.mivovel.butterflyphotoframes.fragment.MoreAppsFragment;

/**
 * The main screen: frames, album and more apps as three titled pages.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Its length is the page count, and its order must match getItem: index 0 is Frames, 1 is
     * Album and 2 is More Apps.
     */
    final String[] pageTitles = {"Frames", "Album", "More Apps"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        // All three pages are created at once, so the More Apps feed loads while the user edits.
        viewPager.setOffscreenPageLimit(2);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while the
        // pages created offscreen stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FrameFragment();
                    case 1:
                        return new AlbumFragment();
                    // getCount returns 3, so the only position that reaches here is 2.
                    default:
                        return new MoreAppsFragment();
                }
            }

            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager asks only for positions below getCount, so this index stays in range.
                return pageTitles[position];
            }
        });
    }
}
