/*
 * Base for list row renderers: it inflates a row layout, stores the row's data on the row, and
 * drives up to four optional action views (check, edit, delete, info). The found action views are
 * cached in a tag on the row, so a recycled row does not repeat the lookups. setupTag must run
 * before anything that reads _listItemTag, because that field holds the views of whichever row was
 * last set up. One shared click listener maps the clicked view's id to an ActionItemEvent and
 * passes it, with the data stored on that view, to the registered OnItemActionListener.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.compatibility.CompatibilityUtil;

import java.util.Locale;

public abstract class ListItemBase implements ListItem
{
  /**
   * ACTION_UNKNOWN is what the click listener reports when the clicked view's id matches none of
   * the four action ids.
   */
  public enum ActionItemEvent {ACTION_UNKNOWN, ACTION_CHECKED, ACTION_EDIT, ACTION_DELETE, ACTION_INFO };

  protected Context _context = null;
  protected LayoutInflater _layoutInflator = null;
  /**
   * Stays -1 until setLayoutId is called, and getView inflates with whatever value it holds, so
   * subclasses relying on the base getView must set it first.
   */
  protected int _layoutId = -1;
  /**
   * Shared across rows and overwritten by every setupTag call, so it only describes the view most
   * recently passed in.
   */
  protected ListItemViewTag _listItemTag = null;
  /**
   * All four flags start false, so every action view is hidden until setActionEnabled turns it on;
   * setupActionItems reads them on each row setup.
   */
  protected boolean _bDeleteEnabled = false;
  protected boolean _bEditEnabled = false;
  protected boolean _bCheckedEnabled = false;
  protected boolean _bInfoEnabled = false;
  /**
   * Only one listener is kept; while it is null, clicks on action views are ignored.
   */
  private OnItemActionListener _onItemActionListener;

  /**
   * Three separate tag keys keep the row's data, the cached view holder and each action view's
   * data from overwriting one another.
   */
  private static final int TAG_ID = R.id.list_item_data;
  private static final int TAG_ID_VIEWS = R.id.list_item_views;
  private static final int TAG_ACTION_ID = R.id.list_item_action_data;

  public interface OnItemActionListener
  {
    public void onActionItemClicked(ActionItemEvent event, Object data);
  };

  /**
   * Any action id missing from the layout leaves its field null; every reader of these fields
   * checks for null before use.
   */
  private class ListItemViewTag
  {
    /**
     * Kept as constants so they can serve as case labels in the shared click listener's switch.
     */
    public static final int ITEM_CHECKBOX = R.id.item_checked;
    public static final int ITEM_EDIT = R.id.item_edit;
    public static final int ITEM_DELETE = R.id.item_delete;
    public static final int ITEM_INFO = R.id.item_info;

    public View _itemCheck;
    public View _itemEdit;
    public View _itemDelete;
    public View _itemInfo;

    public ListItemViewTag(View parentView) {
      _itemCheck = parentView.findViewById(ITEM_CHECKBOX);
      _itemEdit = parentView.findViewById(ITEM_EDIT);
      _itemDelete = parentView.findViewById(ITEM_DELETE);
      _itemInfo = parentView.findViewById(ITEM_INFO);
    }
  };

  public ListItemBase(Context context) {
    // The inflater is fetched once here and reused by every getView call.
    _layoutInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _context = context;
  };

  @Override
  public View getView(Context context, Object data) {
    View v = _layoutInflator.inflate(_layoutId, null);
    return v;
  }

  @Override
  public int getViewTypeCount() {
    // Every item uses the one view type, number 0, returned by getType.
    return 1;
  }

  @Override
  public int getType(Object data) {
    return 0;
  }

  public void setLayoutId(int layoutId) {
    _layoutId = layoutId;
  }

  @Override
  public void setupItem(View view, Object data) {
    // setupTag has to come first, because the checkbox and action lookups below read _listItemTag.
    setupTag(view, data);
    view.setTag(TAG_ID, data);

    CheckBox checkBox = ((CheckBox)_listItemTag._itemCheck);
    if (checkBox != null) {
      // This only hides the checkbox for now: setupActionItems below sets its visibility again
      // from _bCheckedEnabled, leaving it VISIBLE when enabled and GONE when not.
      checkBox.setVisibility(View.INVISIBLE);
    }

    setupActionItems(view, data);
  }

  @Override
    public void setActivated(View view, Object data, boolean bActivated) {
    // Selection mode: the checkbox is shown but made non-clickable, so it only displays the
    // bActivated state passed in.
    setupTag(view, data);
    CheckBox checkBox = ((CheckBox)_listItemTag._itemCheck);
    if (checkBox != null) {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setClickable(false);
      checkBox.setChecked(bActivated);
    }
  }

  /**
   * ACTION_UNKNOWN changes nothing, and a changed flag only shows on rows set up after this call.
   */
  public void setActionEnabled(ActionItemEvent actionItem, boolean bEnabled) {
    switch(actionItem) {
      case ACTION_CHECKED:
        _bCheckedEnabled = bEnabled;
        break;
      case ACTION_EDIT:
        _bEditEnabled = bEnabled;
        break;
      case ACTION_DELETE:
        _bDeleteEnabled = bEnabled;
        break;
      case ACTION_INFO:
        _bInfoEnabled = bEnabled;
        break;
      default:
        break;
    }
  }

  public void setupTag(View view, Object data) {
    // The data argument is unused. A recycled row returns its cached holder; a new row builds one
    // and stores it, so the lookups happen once per view.
    _listItemTag = (ListItemViewTag)view.getTag(TAG_ID_VIEWS);
    if (_listItemTag == null) {
      _listItemTag = new ListItemViewTag(view);
      view.setTag(TAG_ID_VIEWS, _listItemTag);
    }
  }

  public void setupActionItems(View view, Object data) {
    View itemDelete = _listItemTag._itemDelete;
    View itemEdit = _listItemTag._itemEdit;
    View itemCheck = _listItemTag._itemCheck;
    View itemInfo = _listItemTag._itemInfo;

    // Each action view is tagged with this row's data, which lets the single shared listener
    // report the row that was tapped.
    setViewClickListener(itemDelete, data);
    setViewClickListener(itemEdit, data);
    setViewClickListener(itemCheck, data);
    setViewClickListener(itemInfo, data);

    setViewVisible(itemDelete, _bDeleteEnabled );
    setViewVisible(itemEdit, _bEditEnabled);
    setViewVisible(itemCheck, _bCheckedEnabled);
    setViewVisible(itemInfo, _bInfoEnabled);
  }

  /*
   * Helpers
   */

  public boolean checkForNull(View view, Object data) {
    // Returns true, meaning skip, when either argument is null, and logs which one it was.
    if (view == null) {
      Log.d("ListItemBase", "view is null");
      return true;
    }

    if (data == null) {
      Log.d("ListItemBase", "info is null");
      return true;
    }
    return false;
  }

  public void setViewText(TextView view, CharSequence text) {
    setViewText(view, text, true);
  }

  public void setViewText(TextView view, CharSequence text, boolean bHideEmpty) {
    if (view == null)
      return;

    // With empty or null text, bHideEmpty chooses between removing the view (GONE) and keeping a
    // visible blank field.
    if (text == null || text.length() == 0) {
      if (bHideEmpty)
        view.setVisibility(View.GONE);
      else
      {
        view.setVisibility(View.VISIBLE);
        view.setText("");
      }
    }

    else {
      view.setVisibility(View.VISIBLE);
      view.setText(text);
    }
  }

  public void setViewTextHighlight(TextView view, CharSequence text, String highlightTxt) {
    setViewTextHighlight(view, text, highlightTxt, true);
  }

  public void setViewTextHighlight(TextView view, CharSequence text, String highlightTxt, boolean bHideEmpty) {
    if (view == null)
      return;

    if (text == null || text.length() == 0) {
      if (bHideEmpty)
        view.setVisibility(View.GONE);
      else {
        view.setVisibility(View.VISIBLE);
        view.setText("");
      }
    }
    else {
      view.setVisibility(View.VISIBLE);

      Spannable spanText = new SpannableString(text);

      // Text is split on single spaces, and position tracks each word's start, so every word that
      // starts with highlightTxt, ignoring case, gets a span of highlightTxt's length. For
      // example, "Ann Annie Bob" with "an" gives words at 0, 4 and 10, so spans [0,2) and [4,6).
      if (text != null && highlightTxt != null && highlightTxt.length() > 0) {
        final int alpha = 64;  // [0..255]
        final int skyBlue = 0x00BFFF;
        // The alpha goes in the top byte: 64 << 24 | 0x00BFFF gives 0x4000BFFF, a sky blue about a
        // quarter opaque.
        int highlightColor = ((alpha & 0xFF) << 24) | (skyBlue & 0x00FFFFFF);

        int position = 0;
        String[] words = text.toString().split(" ");
        String lowerHighlightTxt = highlightTxt.toLowerCase(Locale.getDefault());

        for (int i = 0; i < words.length; i++) {
          final String check = words[i].toLowerCase(Locale.getDefault());
          if (check.startsWith(lowerHighlightTxt)) {
            BackgroundColorSpan span = new BackgroundColorSpan(highlightColor);
            int start = position;
            int end = position + highlightTxt.length();
            spanText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          position += check.length() + 1;   // extra 1 for the space
        }
      }

      view.setText(spanText);
    }
  }

  public void setViewVisible(View view, boolean bVisible) {
    setViewVisible(view, bVisible, View.GONE);
  }

  /**
   * Callers can pass INVISIBLE as hiddenMode to keep the hidden view's space; the two-argument
   * form uses GONE.
   */
  public void setViewVisible(View view, boolean bVisible, int hiddenMode) {
    if (view != null)
      view.setVisibility(bVisible ? View.VISIBLE : hiddenMode);
  }

  public void setViewTypeface(TextView view, Typeface characterTypeface, int presenceTypeface) {
    if (view != null) {
      // A null characterTypeface falls back to the font from CompatibilityUtil; presenceTypeface
      // is the style argument of setTypeface(Typeface, int).
      Typeface typeface = characterTypeface != null ? characterTypeface : CompatibilityUtil.getFontTypeface(view.getContext());
      view.setTypeface(typeface, presenceTypeface);
    }
  }

  public void setViewClickListener(View view, Object data) {
    if (view != null) {
      view.setOnClickListener(_onClickListener);
      // The data is kept on the view itself, so the shared listener needs no state for each row.
      view.setTag(TAG_ACTION_ID, data);
    }
  }

  public void setCompoundDrawablesWithIntrinsicBounds(TextView view, Drawable drawableLeft, Drawable drawableTop,
                                                  Drawable drawableRight, Drawable drawableBottom) {
    if (view != null) {
      view.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }
  }
  /*
   * Events
   */

  private View.OnClickListener _onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (_onItemActionListener != null) {
        // The data comes back from the tag set in setViewClickListener, and the event is chosen
        // from the clicked view's id.
        Object data = view.getTag(TAG_ACTION_ID);
        ActionItemEvent event;

        switch (view.getId()) {
          case ListItemViewTag.ITEM_CHECKBOX:
            event = ActionItemEvent.ACTION_CHECKED;
            break;
          case ListItemViewTag.ITEM_EDIT:
            event = ActionItemEvent.ACTION_EDIT;
            break;
          case ListItemViewTag.ITEM_DELETE:
            event = ActionItemEvent.ACTION_DELETE;
            break;
          case ListItemViewTag.ITEM_INFO:
            event = ActionItemEvent.ACTION_INFO;
            break;
          default:
            event = ActionItemEvent.ACTION_UNKNOWN;
            break;
        }

        _onItemActionListener.onActionItemClicked(event, data);
      }
    }
  };

  public void setOnActionItemClickedListener(OnItemActionListener listener) {
    // Replaces any earlier listener; passing null stops all action callbacks.
    _onItemActionListener = listener;
  }
}
