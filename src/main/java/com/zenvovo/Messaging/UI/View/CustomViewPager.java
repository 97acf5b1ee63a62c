/*
 * ViewPager that builds its own CustomPagerAdapter from page layout ids, with optional title
 * string ids. Each setResources call replaces the current adapter with a new one.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager
{
    protected CustomPagerAdapter _pagerAdapter;

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public void setResources(int[] pageResources)
    {
        // A new adapter is created on each call rather than updating the existing one.
        _pagerAdapter = new CustomPagerAdapter(getContext(), pageResources);
        this.setAdapter(_pagerAdapter);
    }

    public void setResources(int[] pageResources, int[] pageTitles)
    {
        _pagerAdapter = new CustomPagerAdapter(getContext(), pageResources, pageTitles);
        this.setAdapter(_pagerAdapter);
    }

}
