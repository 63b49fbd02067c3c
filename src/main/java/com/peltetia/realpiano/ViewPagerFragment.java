/*
 * Builds a two-page ViewPager whose pages an anonymous PagerAdapter inflates on demand. Position 0
 * is the rating layout, and any other position is built from the ads engine's more-apps list, with
 * one row per app. Each row opens its app's store page through Utils. The page shown first comes
 * from a static field that setCurrentItem fills, so it must be set before the fragment's view is
 * created.
 */
package com.peltetia.realpiano;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.weldevo.netigenads.MoreAppItem;
import pl.weldevo.netigenads.WeldevoAdsEngine;

/**
 * Pages shown over the keyboard: page 0 asks for a rating (its buttons call Piano.buttonClick),
 * page 1 lists the more apps of the in-house ads engine.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * Static, so it carries over to the next fragment instance; onCreateView reads it only once,
     * so later changes do not move a pager already on screen.
     */
    private static int currentItem;

    public static void setCurrentItem(int item) {
        currentItem = item;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.view_pager, container, false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so plain identity
                // matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                View page = position == 0 ? inflater.inflate(R.layout.rating_page, pager, false) : createMoreAppsPage(inflater, pager);
                // The adapter adds each page to the pager and destroyItem removes it, so the pager
                // holds only live pages.
                pager.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                pager.removeView((View) object);
            }
        });
        // Set before the view is returned, so the first layout already opens on the chosen page.
        viewPager.setCurrentItem(currentItem);
        return viewPager;
    }

    private View createMoreAppsPage(LayoutInflater inflater, ViewGroup pager) {
        View page = inflater.inflate(R.layout.more_apps_page, pager, false);
        LinearLayout list = (LinearLayout) page.findViewById(R.id.more_apps_list);
        // Rows follow the order of the map's values; an empty map leaves the list empty.
        for (final MoreAppItem app : WeldevoAdsEngine.getInstance().getMoreAppsList().values()) {
            View item = inflater.inflate(R.layout.more_app_item, list, false);
            ((ImageView) item.findViewById(R.id.more_app_icon)).setImageBitmap(app.getIconBitmap());
            ((TextView) item.findViewById(R.id.more_app_name)).setText(app.appName);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is read when the row is clicked, so the intent starts from the
                    // activity the fragment is attached to at that moment.
                    Utils.openMarketLink(getActivity(), app.packageName);
                }
            });
            list.addView(item);
        }
        return page;
    }
}
