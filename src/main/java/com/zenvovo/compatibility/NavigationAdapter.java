/*
 * ArrayAdapter for NavigationItem rows that hides disabled rows and records each row's text width
 * in the item's _measuredWidth, which DropDownSpinner reads to size its popup. getView always uses
 * the layout given to the constructor. getDropDownView uses the layout passed to
 * setDropDownViewResource, or falls back to the constructor's layout, and it adds a 48x48 icon
 * left of the text when the item carries a drawable id.
 */
package com.zenvovo.compatibility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NavigationAdapter extends ArrayAdapter<NavigationItem> 
{
	private int titleResourceId;
	/**
	 * -1 means setDropDownViewResource has not been called, and getDropDownView then uses
	 * titleResourceId.
	 */
	private int dropDownResourceId = -1;

	public NavigationAdapter(Context context, int titleId) 
	{
		super(context, titleId);
		this.titleResourceId = titleId;
	}
	
    public boolean areAllItemsEnabled() 
    {
        // Returning false makes the list ask isEnabled for each row, so disabled items cannot be
        // clicked.
        return false;
    }
    
    public boolean isEnabled(int position)
    {
    	// Defers to the item's status callback; the position must be in range.
    	return getItem(position).isEnabled() ;
    }
    
    @Override
	public void setDropDownViewResource(int resourceId) 
	{
		super.setDropDownViewResource(resourceId);
		// Kept here as well, so that getDropDownView can choose between the two layouts itself.
		this.dropDownResourceId = resourceId;
	}

    public View getView(int position, View convertView, ViewGroup parent) 
    {    	
    	View itemLayout = convertView;
        // A recycled row is reused as is; only a missing one is inflated, with no parent.
        if (itemLayout == null) 
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayout = inflater.inflate(titleResourceId, null);
        }
        
		// Rows without an android.R.id.text1 TextView are returned untouched and leave
		// _measuredWidth unchanged.
		TextView textView = (TextView) itemLayout.findViewById(android.R.id.text1);
		if (textView != null) 
		{
			textView.setVisibility(getItem(position).isEnabled() ? View.VISIBLE : View.GONE);

            NavigationItem item = getItem(position);
            if ( ((NavigationItem)getItem(position))._title != null)
            {
                textView.setText(item._title);
                // The size (in sp) is set before measuring so that the recorded width matches the
                // text as drawn.
                textView.setTextSize ( 20 );
                // Read by DropDownSpinner, which sizes its popup from these views.
                textView.measure(0, 0);
                // The width adds both paddings to the measured width; e.g. a measured 120 with 8
                // px padding on each side stores 136.
                item._measuredWidth = textView.getMeasuredWidth() + textView.getPaddingLeft() + textView.getPaddingRight();
            }
            else
            {
                // A null title hides the text and leaves the item's _measuredWidth at its previous
                // value, 0 if it was never measured.
                textView.setVisibility(View.GONE);
            }
		}

        return itemLayout;
    }
    
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {    	
		int nextResource =
				(dropDownResourceId == -1) ? titleResourceId : dropDownResourceId;

        View itemLayout = convertView;
        if (itemLayout == null) 
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayout = inflater.inflate(nextResource, null);
        }
         
		TextView textView = (TextView) itemLayout.findViewById(android.R.id.text1);
		if (textView != null) 
		{
            NavigationItem item = ((NavigationItem)getItem(position));
            textView.setVisibility(getItem(position).isEnabled() ? View.VISIBLE : View.GONE);
			textView.setText(item._title);
            
            // -1 is the item's default and means no icon.
            if ( item._dropDownResId != -1 )
            {
                Drawable drawable = getContext().getResources().getDrawable( item._dropDownResId );
                if (drawable != null)
                {
                    // setCompoundDrawables draws a drawable only if it has bounds, so these are
                    // set first, at 48x48 pixels.
                    drawable.setBounds(0,0,48,48);
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            // a zero measure spec is UNSPECIFIED, giving the text's natural width
            int width = 0;
            int []spec = {width};
            int []spec2 = {width};
            textView.measure(spec[0], spec2[0]);
            // The drop-down rows write the same field as getView, so whichever view is measured
            // last sets the width that DropDownSpinner reads.
            item._measuredWidth = textView.getMeasuredWidth() + textView.getPaddingLeft() + textView.getPaddingRight();
         }
		
        return itemLayout;
    }
}
