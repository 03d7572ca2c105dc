/*
 * Hosts the upload screens in a ViewPager linked to a TabLayout. The adapter builds the image
 * fragment for page 0 and the text fragment for any other page, and the tab titles come from
 * getPageTitle.
 */
package com.oblebex.statusandpictures;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.oblebex.fragments.ImageUploadFragment;
import com.oblebex.fragments.TextUploadFragment;

/**
 * Two tabs for uploading a quote: page 0 sends an image quote and page 1 a text quote.
 */
public class UploadQuotes extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * getItem and getPageTitle both branch only on position 0, so any page other than 0 gets the
     * text fragment and the text title.
     */
    public final class UploadPagerAdapter extends FragmentPagerAdapter {
        UploadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed on to newInstance. FragmentPagerAdapter calls getItem only
            // when it holds no fragment for that page yet.
            return position == 0 ? ImageUploadFragment.newInstance(position) : TextUploadFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.image : R.string.text);
        }

        @Override
        public int getCount() {
            // One page per tab: image and text.
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);

        toolbar = (Toolbar) findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getString(R.string.lists_upload_title));
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager_upload);
        viewPager.setAdapter(new UploadPagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tabs_upload);
        // Called after setAdapter, so the tabs are created from the adapter's page count and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
