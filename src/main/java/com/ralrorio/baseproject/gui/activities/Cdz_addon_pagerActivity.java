/*
 * Shows the two fixed pages "cdz_addon_welcome_1" and "cdz_addon_welcome_2" in a ViewPager instead
 * of swapping a single fragment. The adapter builds both fragments once. Swiping updates
 * currentFragment, and loadPage moves the pager to the page with a matching name rather than
 * replacing fragments. Back is offered only to the current fragment. This activity never pops the
 * page stack, so a back press the fragment does not handle goes to the system.
 */
package com.ralrorio.baseproject.gui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;

public class Cdz_addon_pagerActivity extends BaseActivity implements View.OnClickListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdz_addon_pager);
        // The adapter must exist before setAdapter, because the pager asks it for its count and
        // items straight away.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //keep the current fragment in sync with the selected page
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentFragment is assigned here only when the selection changes, so the page
                // shown first is not set by this listener.
                currentFragment = mSectionsPagerAdapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setElementProperty(String id, String propertyValue) {
        if(id == null)
            return;
        String[] subids = id.split("\\.");
        if(subids == null || subids.length < 2)
            return;
        if(subids[0].equals("@wrapper")) {

        } else if(subids[0].equals("@section")) {

        }

        // Every id with two or more parts is handled by BaseActivity.
        super.setElementProperty(id, propertyValue);
    }

    @Override
    public void loadPage(Page page) {
        try {
            if(page == null) {
                page = CustomApplication.instance.nextPage;
                if (page == null)
                    return;
            }

            //currently loaded page could be re-send from navigation menu
            int id = mViewPager.getCurrentItem();
            BaseFragment fragmentPage = mSectionsPagerAdapter.getItem(id);
            if(fragmentPage.page.getName().equals(page.getName()))
                return;

            // An unknown page gives -1, so the pager stays put, but the page can still be added to
            // history below.
            id = mSectionsPagerAdapter.getIndexOfPage(page);
            if(id >= 0)
                mViewPager.setCurrentItem(id, true);

            if(page.keepInHistory())
                updatePageStack(page);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentFragment(BaseFragment fragment) {
        // The argument is ignored, and the fragment at the pager's current position is always
        // used.
        currentFragment = mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());
    }

    @Override
    public boolean goBack() {
        if(currentFragment != null) {
            if(currentFragment.onBackPressed())
                return true;
        }

        return false;
    }

    //View pager
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the number of fragments filled in by the constructor, because both getCount
         * and the bounds check rely on it.
         */
        final byte PAGES = 2;

        BaseFragment[] fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new BaseFragment[PAGES];

            Page page = Page.getPage("cdz_addon_welcome_1", getApplicationContext());
            fragments[0] = (BaseFragment) page.getFragment();
            page = Page.getPage("cdz_addon_welcome_2", getApplicationContext());
            fragments[1] = (BaseFragment) page.getFragment();


        }

        @Override
        public BaseFragment getItem(int position) {
            // Positions outside 0 to PAGES-1 return null.
            if(position < 0 || position >= PAGES)
                return null;

            return fragments[position];
        }

        @Override
        public int getCount() {
            return PAGES;
        }

        public int getIndexOfPage(Page page) {
            // Pages are matched by name, searching from the last page to the first; -1 means no
            // match.
            for(int i=PAGES-1; i>=0; i--) {
                BaseFragment p = fragments[i];
                if(p.page.getName().equals(page.getName()))
                    return i;
            }
            return -1;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Every page reports the same title.
            return "x";
        }
    }
}
