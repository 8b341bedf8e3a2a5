/*
 * Shows a charge entry as four swipeable tabs. onCreate fills a fragment list and a parallel title
 * list, then initViews attaches a ViewPager adapter over them and links the TabLayout to the
 * pager. The adapter reads both lists by position and hands each fragment its position and title
 * as arguments. Both lists must therefore be filled, with matching lengths, before the adapter is
 * set.
 */
package norbeto.vcdoctor.doctor.chargeentry;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import norbeto.vcdoctor.R;
import norbeto.vcdoctor.doctor.chargeentry.fragment.ChargeEntryInsuranceDetailFragment;
import norbeto.vcdoctor.doctor.chargeentry.fragment.ChargeEntryPatientInfoFragment;
import norbeto.vcdoctor.doctor.chargeentry.fragment.ChargeEntryVisitDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class DocViewVisit extends AppCompatActivity {

    Activity mActivity;

    /**
     * This list runs parallel to mFragmentList by index, and its size is the page count.
     */
    private List<String> mFragmentTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    ViewPager entry_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_view_charge_entry);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("View Charge Entry");
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        mFragmentList.add(new ChargeEntryPatientInfoFragment());
        mFragmentList.add(new ChargeEntryInsuranceDetailFragment());
        mFragmentList.add(new ChargeEntryVisitDetailFragment());
        mFragmentList.add(new ChargeEntryPatientInfoFragment());

        mFragmentTitleList.add("Patient Details");
        mFragmentTitleList.add("Insurance Details");
        mFragmentTitleList.add("Visit Details");
        mFragmentTitleList.add("Service Line details");

        // This runs after both lists are filled because the adapter reads them as soon as it is
        // attached to the pager.
        initViews();

    }

    private void initViews() {
        mActivity = this;
        entry_viewpager = findViewById(R.id.entry_viewpager);
        setupViewPager();
        // Linking the tabs after the adapter is set lets the TabLayout build one tab per page from
        // getPageTitle.
        TabLayout tabs_mbs_frag = findViewById(R.id.entry_tab);
        if (tabs_mbs_frag != null) {
            tabs_mbs_frag.setupWithViewPager(entry_viewpager);
        }
    }

    private void setupViewPager() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        entry_viewpager.setAdapter(viewPagerAdapter);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("Mbs Activity", "getItem: Position: " + position);
            // The pre-built instance is returned rather than a new one. For example, position 1
            // gets the arguments type=1 and title "Insurance Details".
            Fragment fragment = mFragmentList.get(position);
            Bundle bundle = new Bundle();

            bundle.putInt("type", position);
            bundle.putString("title", mFragmentTitleList.get(position));
            fragment.setArguments(bundle);
            Log.e("TAG", "getItem: " + position);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so a fragment list shorter than the title list
            // would make getItem throw IndexOutOfBoundsException.
            return mFragmentTitleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so any data-set change
            // makes it drop and re-add all pages.
            return POSITION_NONE;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
