/*
 * Feeds a view pager from a list of title and fragment pairs. The pair at each position supplies
 * both the page fragment and its tab title. Callers can replace a pair or rename a title in place,
 * and a null list behaves as zero pages.
 */
package com.galtetro.lite.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Pair;

import java.util.ArrayList;

public class SimpleTabsAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Pair<String, Fragment>> options;

	public SimpleTabsAdapter(FragmentManager fm,
			ArrayList<Pair<String, Fragment>> options) {
		super(fm);
		this.options = options;
	}

	public Pair<String, Fragment> getOption(int position) {
		return (options != null ? options.get(position) : null);
	}

	/**
	 * Inside the current size, the pair at position is replaced and the pager is told to refresh.
	 * Otherwise the list is created if needed and the pair is appended at the end, whatever
	 * position was given.
	 */
	public void setOption(int position, Pair<String, Fragment> option) {
		if (options != null && options.size() > position) {
			options.remove(position);
			options.add(position, option);
			notifyDataSetChanged();
		} else {
			if (options == null) {
				options = new ArrayList<Pair<String, Fragment>>();
			}
			options.add(option);
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment retF = null;
		if (options != null) {
			Pair<String, Fragment> option = options.get(position);
			retF = option.second;
		}
		return retF;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence retCS = null;
		if (options != null) {
			Pair<String, Fragment> option = options.get(position);
			retCS = option.first;
		}
		return retCS;
	}

	/**
	 * Only the title changes and the fragment is kept. The pager is not notified here.
	 */
	public void setPageTitle(int position, String title) {
		if (options != null) {
			Pair<String, Fragment> oldOption = options.get(position);
			Pair<String, Fragment> newOption = new Pair<String, Fragment>(title,
					oldOption.second);
			options.set(position, newOption);
		}
	}

	@Override
	public int getCount() {
		return (options != null ? options.size() : 0);
	}

    /**
     * The empty body means the superclass's restoration of saved fragment state does not run.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
