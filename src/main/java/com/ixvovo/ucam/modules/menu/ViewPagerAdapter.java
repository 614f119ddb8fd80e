/*
 * Serves pages from the list of views it is given, using each view as its own page key; a null
 * list gives zero pages.
 */
package com.ixvovo.ucam.modules.menu;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/** Pages over a fixed list of views, one view per page. */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public ViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, which is what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = mViews.get(position);
        // addView throws for a view that already has a parent, so a view is only added when it has
        // none.
        if (view.getParent() == null) {
            ((ViewPager) container).addView(view, 0);
        }
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
