/*
 * Data for one navigation entry: the title, which is used for display and for toString, an
 * optional drop-down icon id (-1 for none), and a pluggable callback that decides whether the
 * entry is enabled. It defaults to always enabled. NavigationAdapter writes _measuredWidth on it.
 */
package com.zenvovo.compatibility;

public class NavigationItem {
	public int _dropDownResId 	 = -1;
	public String _title;
	public String _dropDownTitle;
	public String _subTitle;
	public String _dropDownSubTitle;
	public boolean _showSubtitleInDropDown = false;
	public int _measuredWidth = 0;
	public INavigationItemStatus _itemStatusFn;
	
	/**
	 * One shared instance, used by every item built without an explicit status callback.
	 */
	private static INavigationItemStatus DefaultStatus = new INavigationItemStatus()
	{
		public boolean isEnabled()
		{
			return true;
		}
	};
	
	public NavigationItem(String title)
	{
		_itemStatusFn = DefaultStatus;
		this._title = title;
	}
	
	public NavigationItem(String title, int dropDownResId)
	{
		this(title);
		this._dropDownResId = dropDownResId;
	}

	public NavigationItem(String title, int dropDownResId, INavigationItemStatus state)
	{
		this(title, dropDownResId);
		// A null state replaces the default, and isEnabled would then throw NullPointerException.
		_itemStatusFn = state;
	}
	
	public interface INavigationItemStatus
	{
		public boolean isEnabled();
	}

	public String toString()
	{
		return this._title;
	}

	public boolean isEnabled()
	{
		return this._itemStatusFn.isEnabled();
	}
}
