package es.meltaro.prestamos.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import es.meltaro.prestamos.PrincipalFragment;

/**
 * The two pages of PrincipalTabs: ARG_OBJECT 1 shows the ME_DEBEN loans, 2 the DEBO ones.
 */
public class PrincipalTabsAdapter extends FragmentStatePagerAdapter {

    public PrincipalTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new PrincipalFragment();
        Bundle args = new Bundle();
        args.putInt(PrincipalFragment.ARG_OBJECT, i + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * PrincipalTabs calls notifyDataSetChanged after a category filter or a card-size change, and
     * the pages are only rebuilt when none of them keeps its position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
