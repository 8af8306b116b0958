/*
 * Gives the pager one fragment per RunningAiringTabPage, each built from that page's date, and
 * takes page titles from the same list. FragmentStatePagerAdapter saves and restores the
 * fragments' state. A SparseArray records the fragments attached at each position, so callers can
 * reach the live fragment for a tab.
 */
package de.welsabex.onair.phonegap.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.welsabex.onair.phonegap.daos.RunningAiringTabPage;
import de.welsabex.onair.phonegap.fragments.RunningAiringsFragment;

import java.util.ArrayList;
import java.util.List;

public class RunningAiringsPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Filled in instantiateItem and emptied in destroyItem, so it holds only the positions
	 * currently attached.
	 */
	private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();
	private List<RunningAiringTabPage> mPages = new ArrayList<>();

	public RunningAiringsPagerAdapter(FragmentManager fm, List<RunningAiringTabPage> list) {
		super(fm);
		mPages = list;
	}

	public RunningAiringTabPage getTabPage(int position){
		return mPages.get(position);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// super may hand back a restored fragment without calling getItem, so registering here
		// covers both the new and the restored case.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mRegisteredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Unregistered before super detaches the fragment.
		mRegisteredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	@Nullable
	public Fragment getItem(int position) {
		// Creates a new fragment on each call; the framework calls this only when no saved
		// fragment exists for the position.
		RunningAiringsFragment item = RunningAiringsFragment.createRunningAiringsFragment(mPages.get(position).getDateToShow(), true);
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getTile();
	}

	/**
	 * Returns null for a position that was never instantiated or has been destroyed.
	 */
	public Fragment getRegisteredFragment(int position) {
		return mRegisteredFragments.get(position);
	}
}
