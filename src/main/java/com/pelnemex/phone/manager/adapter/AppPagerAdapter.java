/*
 * Feeds a fixed list of prebuilt page views to a ViewPager, adding each to the container when
 * asked and removing it when the pager drops it.
 */
package com.pelnemex.phone.manager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** The pages (views) of the app manager's pager. */
public class AppPagerAdapter extends PagerAdapter {
	private final List<View> pages;

	public AppPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
