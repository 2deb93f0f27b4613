/*
 * Shows returned loans in a two-page ViewPager that is kept in step with two action-bar tabs. Each
 * page is a fresh HistoryFragment whose ARG_OBJECT comes from its pager position. Swiping selects
 * the tab at the same index, and tapping a tab moves the pager, so the page order and the tab
 * order must stay matched index for index. The up arrow only finishes the activity, which returns
 * to whatever started it.
 */
package es.meltaro.prestamos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Returned loans, in the same two tabs as PrincipalTabs, each a HistoryFragment.
 */
public class HistoryTabs extends AppCompatActivity {

    /**
     * Kept as a field because the tab listener built later in onCreate moves the pager.
     */
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tabs);

        final ActionBar actionBar = getSupportActionBar();
        // Assumes the theme provides an action bar. The up arrow enabled here is handled in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                Fragment fragment = new HistoryFragment();
                Bundle args = new Bundle();
                // Pages are numbered from 1: position 0 gets ARG_OBJECT 1 and position 1 gets 2,
                // the same numbering PrincipalTabsAdapter uses.
                args.putInt(HistoryFragment.ARG_OBJECT, i + 1);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // Must equal the number of tabs added below, since tabs and pages are paired by
                // index.
                return 2;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step when the user swipes between pages.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The tab index is used directly as the page index. This works because the tabs
                // are added in page order.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        // First tab is page 0 (ARG_OBJECT 1) and second is page 1 (ARG_OBJECT 2); swapping these
        // lines would mislabel the pages.
        actionBar.addTab(actionBar.newTab().setText(R.string.me_deben).setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText(R.string.a_devolver).setTabListener(tabListener));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main screen's menu, so the history also has the searchBar item that
        // PrincipalTabsTest clicks.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, by finishing; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
