/*
 * PagerAdapter whose pages are layout resources, inflated when ViewPager asks for a position and
 * removed when it releases one. The optional titles array holds string resource ids, indexed in
 * step with the page array. Each page's view is also its key object, so isViewFromObject is an
 * identity check.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CustomPagerAdapter extends PagerAdapter
{
    protected Context _context;

    protected LayoutInflater _layoutInflator;
    protected int[] _pageResources;
    protected int[] _pageTitles;

    public CustomPagerAdapter(Context ctx, int[] pageResources)
    {
        _context = ctx;
        _pageResources = pageResources;
        _layoutInflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CustomPagerAdapter(Context ctx, int[] pageResources, int[] pageTitles)
    {
        this(ctx, pageResources);
        _pageTitles = pageTitles;
    }

    @Override
    public int getCount()
    {
        // A null page array yields an empty pager.
        if (_pageResources == null)
            return 0;

        return _pageResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflated without a parent, then attached by hand; each call creates a fresh view for the
        // position.
        View v = _layoutInflator.inflate(_pageResources[position], null);
        ((ViewPager) container).addView(v, 0);
        // The view itself is returned as the key that destroyItem and isViewFromObject receive.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (_pageTitles != null)
        {
            // The titles array must cover every page position, since it is indexed by the same
            // position.
            return _context.getResources().getString(_pageTitles[position]);
        }
        else
        {
            return super.getPageTitle(position);
        }
    }

}
