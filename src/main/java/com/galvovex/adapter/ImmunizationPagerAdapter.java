/*
 * Supplies ViewPager pages from the ModelObject enum, one page per constant in declaration order,
 * each inflated from that constant's layout and titled by its title string.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.model.ModelObject;

@Deprecated
public class ImmunizationPagerAdapter extends PagerAdapter {

    private Context mContext;

    public ImmunizationPagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The position indexes straight into the enum values, so it must be below getCount.
        ModelObject modelObject = ModelObject.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
        // The inflated page is added to the container and returned as its own key, so
        // isViewFromObject compares by identity and destroyItem removes the key as a view.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return ModelObject.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ModelObject modelObject = ModelObject.values()[position];
        return mContext.getString(modelObject.getTitleResId());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
