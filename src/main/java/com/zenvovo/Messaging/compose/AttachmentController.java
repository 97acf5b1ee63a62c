/*
 * Manages a horizontal bar of attachment views held in the scroll view's first child, animating
 * the bar open and closed as items come and go. addAttachment records the item and either expands
 * a hidden bar and adds the view when expansion ends, or adds it at once with a fade-in; each
 * item's delete click goes to removeAttachment. Removing the last view clears the bar, flags a
 * recycle and hides the bar, whose end step recycles every recorded item's AttachmentData. Views
 * and recorded items are tracked apart, so their counts can differ.
 */
package com.zenvovo.Messaging.compose;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.AttachmentItem;
import com.zenvovo.imprivatalib.ui.animation.ExpandAnimation;

import java.util.ArrayList;
import java.util.List;

public class AttachmentController
{
	private HorizontalScrollView		_scrollView;
	private ViewGroup					_containerView;
	private float						_attachmentBarHeight;
	private Context						_context;
	/**
	 * Every item added since the last recycle; single removals leave it untouched, and only the
	 * delayed step in hideAttachmentContainer clears it, when a recycle was requested.
	 */
	private List<AttachmentItem>		_attachedData;
	/**
	 * Set by recycleAttachmentData and consumed once after the bar finishes hiding.
	 */
	private boolean						_recycleRequested;
	private OnAttachmentChangedListener	_onAttachmentChangedListener;
	// list view found among the scroll view's ancestors
	private ListView					_listViewRoot;

	public interface OnAttachmentChangedListener
	{
		public void onAttachmentAdded ();
		public void onAttachmentRemoved ();
		
	}
	
	public AttachmentController (HorizontalScrollView scrollView)
	{
		_scrollView = scrollView;
		_context = _scrollView.getContext ();
		// The scroll view's single child is the row that actually holds the item views.
		_containerView = (ViewGroup) _scrollView.getChildAt (0);
		_attachedData = new ArrayList<AttachmentItem> ();
		_recycleRequested = false;
		_attachmentBarHeight = _context.getResources ().getDimension (R.dimen.attachment_bar_height);
		ViewParent parent = _scrollView.getParent ();
		// Climbs the ancestors and stops at the nearest one whose subtree contains list_context;
		// findViewById also matches the ancestor itself.
		while (parent != null)
		{
			View parentView = (View) parent;
			if (parentView.findViewById (R.id.list_context) != null)
			{
				_listViewRoot = (ListView) parentView.findViewById (R.id.list_context);
				break;
			}
			parent = parent.getParent ();
		}
		
	}
	public void clearAttachments ()
	{
		_containerView.removeAllViews ();
	}
	
	
	public void addAttachment (final AttachmentItem item)
	{
		_attachedData.add (item);
		// A hidden bar delays the add: the view is attached, the listener told and the fade
		// started only after the 300 ms expansion ends.
		if (_scrollView.getVisibility () == View.INVISIBLE)
			showAttachmentContainer (item);
		else
		{
			_containerView.addView (item);
			if (_onAttachmentChangedListener != null)
				_onAttachmentChangedListener.onAttachmentAdded ();
			Animation fadeInAnimation = AnimationUtils.loadAnimation (_context, R.anim.fadein);
			fadeInAnimation.setDuration (500);
			item.startAnimation (fadeInAnimation);
		}
		item.setOnDeleteListener (item, new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// The item is read from the clicked view's tag, not from the captured parameter.
				AttachmentItem item = (AttachmentItem) v.getTag ();
				removeAttachment (item);
			}
		});
		
		// set timer to scroll to end
		_scrollView.postDelayed (new Runnable ()
		{
			@Override
			public void run ()
			{
				// On a hidden bar this runs before the 300 ms expansion has added the item.
				_scrollView.fullScroll (View.FOCUS_RIGHT);
			}
		}, 100);
	}
	
	
	public void removeAttachment (final AttachmentItem item)
	{
		Animation fadeOutAnimation = AnimationUtils.loadAnimation (_context, R.anim.fadeout);
		fadeOutAnimation.setDuration (500);
		// Removing the only view takes the whole bar down: views cleared, recycle flagged, then
		// the bar faded out, whose end step recycles the data.
		if (_containerView.getChildCount () == 1)
		{
			removeAllAttachments ();
			recycleAttachmentData();
			hideAttachmentContainer (true);
		}
		else
		{
			fadeOutAnimation.setAnimationListener (new AnimationListener ()
			{
				
				@Override
				public void onAnimationStart (Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat (Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd (Animation animation)
				{
					// Posts the removal to a later message instead of changing the view tree
					// inside the animation callback; the listener hears of it only then.
					Handler hand = new Handler ();
					hand.post (new Runnable ()
					{
						@Override
						public void run ()
						{
							_containerView.removeView (item);
							if (_onAttachmentChangedListener != null)
								_onAttachmentChangedListener.onAttachmentRemoved ();
						}
					});
					
				}
			});
		}
		
		item.startAnimation (fadeOutAnimation);
	}
	
	public void showAttachmentContainer (final AttachmentItem item)
	{
		if (_scrollView.getVisibility () == View.INVISIBLE)
		{
			_scrollView.setVisibility (View.VISIBLE);
			Animation animExpandAnim = new ExpandAnimation (_scrollView, 0, (int) _attachmentBarHeight);
			animExpandAnim.setDuration (300);
			animExpandAnim.setAnimationListener (new AnimationListener ()
			{
				@Override
				public void onAnimationStart (Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat (Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd (Animation animation)
				{
					if (item != null)
					{
						// once expanded, add the item and fade it in
						_scrollView.clearAnimation ();
						_containerView.addView (item);
						if (_onAttachmentChangedListener != null)
							_onAttachmentChangedListener.onAttachmentAdded ();
						Animation fadeInAnimation = AnimationUtils.loadAnimation (AttachmentController.this._context,
								R.anim.fadein);
						fadeInAnimation.setDuration (500);
						item.startAnimation (fadeInAnimation);
					}
				}
			});
			_scrollView.startAnimation (animExpandAnim);
		}
	}
	

	/**
	 * Hide attachment container view presented as horizontal scroll view
	 * 
	 * @param fadeAnimation
	 *            if false animation will not be used hide it immediately
	 */
	public void hideAttachmentContainer (boolean fadeAnimation)
	{
		if (_scrollView.getVisibility () == View.VISIBLE)
		{
			Animation animation = AnimationUtils.loadAnimation (_context, R.anim.fadeout);
			// With false the duration is 0, so the end step still runs but with no visible fade.
			if (fadeAnimation)
				animation.setDuration (300);
			else animation.setDuration (0);
			animation.setAnimationListener (new AnimationListener ()
			{
				@Override
				public void onAnimationStart (Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat (Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd (Animation animation)
				{
					// The cast requires the scroll view's parent to be a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _scrollView.getLayoutParams ();
					params.height = 0;
					_scrollView.setLayoutParams (params);
					_scrollView.setVisibility (View.INVISIBLE);
					_scrollView.postDelayed (new Runnable ()
					{
						@Override
						public void run ()
						{
							// Recycling waits another 100 ms after the bar is hidden; each
							// recorded item's tag must be an AttachmentData.
							if (_recycleRequested)
							{
								for (int i = 0; i < _attachedData.size (); i++)
								{
									AttachmentData data = (AttachmentData) _attachedData.get (i).getTag();
									data.recycle ();
								}
								_attachedData.clear ();
								_recycleRequested = false;
							}
						}
					}, 100);
				}
			});
			_scrollView.startAnimation (animation);
		}
	}
	/**
	 * Notifies the listener once however many views were removed, even none; clearAttachments does
	 * the same removal silently.
	 */
	public void removeAllAttachments ()
	{
		_containerView.removeAllViews ();
		if (_onAttachmentChangedListener != null)
			_onAttachmentChangedListener.onAttachmentRemoved ();
	}
	
	
	public void recycleAttachmentData ()
	{
		_recycleRequested = true;
	}
	
	/**
	 * Counts views on screen, which lags getAttachDataCount while an expansion is pending and
	 * after single removals.
	 */
	public int getAttachmentCount ()
	{
		return _containerView.getChildCount ();
	}


	public int getAttachDataCount ()
	{
		return _attachedData.size();
	}



	public AttachmentItem getItemAt (int pos)
	{
		return (AttachmentItem) _containerView.getChildAt (pos);
	}
	
	
	public void setOnAttachmentChangedListener (
			OnAttachmentChangedListener onAttachmentChangedListener)
	{
		_onAttachmentChangedListener = onAttachmentChangedListener;
	}
}
