/*
 * Shows a swipeable series of help pages. startHelpSliders packs layout ids, a starting index and
 * title ids into the intent; onCreate reads them, hands layouts and titles to the pager, jumps to
 * the index and keeps the action bar title in "page of total" form. Starting at index 0 with five
 * layouts, for example, formats 1 and 5 into help_topic_title.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.zenvovo.Messaging.UI.View.CustomViewPager;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class HelpSliders extends CortextActivity
{
	public static void startHelpSliders(Context context, int[] layoutList, int index, int[] title )
	{
		Intent _intent = new Intent(context, HelpSliders.class);
		_intent.putExtra("Layout_List",layoutList);
		_intent.putExtra("Page_Index"	,index);
		_intent.putExtra("Page_Title"	,title);
		context.startActivity(_intent);
	}

	private CustomViewPager		_helpPage;
	private int[]				_pageTitle;
	private int[]				_layout_list;
	private ActionBarController _actionBarController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_sliders);

		int itemIndex = 0;

		// Defaults to page 0 when no index was passed.
		itemIndex = getIntent().getIntExtra("Page_Index",itemIndex);
		_pageTitle = getIntent().getIntArrayExtra("Page_Title");
		// Layout_List must be present, since its length is the page total used in every title.
		_layout_list = getIntent().getIntArrayExtra("Layout_List");

		_actionBarController = ActionBarController.getNewInstance(this);

		_actionBarController.setHomeUpEnabled(true);
		// The zero-based index is shown one-based.
		_actionBarController.setTitle(String.format(getString(R.string.help_topic_title), itemIndex + 1, _layout_list.length));

		_helpPage = (CustomViewPager)(findViewById(R.id.help_pager));
		// Resources must be set before setCurrentItem so the pager has pages to move to.
		_helpPage.setResources(_layout_list, _pageTitle);
		_helpPage.setCurrentItem(itemIndex);
		_helpPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Each newly selected page re-formats the title with its own one-based position.
				_actionBarController.setTitle(String.format(getResources().getString(R.string.help_topic_title), position + 1, _layout_list.length));
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}
}
