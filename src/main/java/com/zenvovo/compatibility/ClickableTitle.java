/*
 * Holds text and optional icons for an action-bar title and subtitle, inflates the title view and
 * fills it. The setters only store values. inflateView must run before populateView, which copies
 * the fields into the view and hides the parts that are absent. Clicks reach a fixed inner
 * listener, which forwards them to whichever listener was set last, so the listener can change
 * after inflation.
 */
package com.zenvovo.compatibility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

public class ClickableTitle
{
	private String _title;
	private String _subTitle;
	private Bitmap _titleIcon;
	private Bitmap _subTitleIcon;
	private View.OnClickListener _onTitleClickedListener;
	
	/**
	 * Set a listener which does something when the entire action-bar title is
	 * clicked on.
	 * 
	 * @param onTitleClickedListener
	 *            the listener to be added to the action-bar title.
	 */
	public void setOnTitleClickedListener(View.OnClickListener onTitleClickedListener)
	{
		_onTitleClickedListener = onTitleClickedListener;
	}

	/** Payload which will be launched when the title object is clicked on. */
	private View.OnClickListener _onTitleClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With no listener set, a click does nothing.
			if(_onTitleClickedListener != null)
  		  	  _onTitleClickedListener.onClick(v);
		}
	};
	
	public void setTitle(String title)
	{
		_title = title;
		// The text-only setters clear the icon. The byte-array variants below keep the previous
		// icon when given null or empty bytes.
		_titleIcon = null;
	}
	
	public void setSubTitle(String subTitle)
	{
		_subTitle = subTitle;
		_subTitleIcon = null;
	}
	
	public void setTitle(String title, byte[] icon)
	{
		_title = title;
		// decodeByteArray returns null for data it cannot decode, and populateView treats a null
		// icon as no icon.
		if(icon != null && icon.length != 0)
			_titleIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}
	
	public void setSubTitle(String subTitle, byte[] icon)
	{
		_subTitle = subTitle;
		if(icon != null && icon.length != 0)
			_subTitleIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}
	
	public void setTitle(String title, Bitmap icon)
	{
		_title = title;
		_titleIcon = icon;
	}
	
	public void setSubTitle(String subTitle, Bitmap icon)
	{
		_subTitle = subTitle;
		_subTitleIcon = icon;
	}
	
	/** The (inflated) view of the Clickable Title. */
	private View _titleView;
	
	public View inflateView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, and each call replaces the stored view. The wrapper
		// listener is attached so clicks reach the current listener.
		_titleView = inflater.inflate(R.layout.abs_clickable_title, null);
		
		/* set the click listener on the title */
		_titleView.setOnClickListener(_onTitleClicked);
		
		return _titleView;
	}
	
	public View getView()
	{
		return _titleView;
	}
	
	/** Populate the {@linkplain #_titleView} with the content of this Clickable Title. */
	public void populateView()
	{
		((TextView)_titleView.findViewById(android.R.id.text1)).setText(_title);
		((TextView)_titleView.findViewById(android.R.id.text2)).setText(_subTitle);
		// A null icon sets its ImageView to GONE, so it takes no space.
		if(_titleIcon == null)
			((ImageView)_titleView.findViewById(android.R.id.icon1)).setVisibility(View.GONE);
		else
		{
			((ImageView)_titleView.findViewById(android.R.id.icon1)).setVisibility(View.VISIBLE);
			((ImageView)_titleView.findViewById(android.R.id.icon1)).setImageBitmap(_titleIcon);
		}
		if(_subTitleIcon == null)
			((ImageView)_titleView.findViewById(android.R.id.icon2)).setVisibility(View.GONE);
		else
		{
			((ImageView)_titleView.findViewById(android.R.id.icon2)).setVisibility(View.VISIBLE);
			((ImageView)_titleView.findViewById(android.R.id.icon2)).setImageBitmap(_subTitleIcon);
		}
		// With a null subtitle the second line is hidden and the title text is set to 18sp. An
		// empty string still counts as a subtitle and keeps the line.
		if(_subTitle == null)
		{
			((TextView)_titleView.findViewById(android.R.id.text2)).setVisibility(View.GONE);
			((TextView)_titleView.findViewById(android.R.id.text1)).setTextSize(18f);
		}
	}
}
