package adapter;

import intro.IntroFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the intro: one IntroFragment per entry of pageTypes, each told its page type and how
 * many pages there are.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private final List<Integer> pageTypes;

	public TabPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageTypes) {
		super(fragmentManager, behavior);
		this.pageTypes = pageTypes;
	}

	@Override
	public Fragment getItem(int position) {
		return IntroFragment.newInstance(pageTypes.get(position), pageTypes.size());
	}

	@Override
	public int getCount() {
		return pageTypes.size();
	}
}
