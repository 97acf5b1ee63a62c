/*
 * Combines a search field, a popup list of matches and a wrapping container of chosen items, so a
 * user can filter, pick results and collect them as removable chips. Text edits save the filter
 * and pass it to the SearchInterface. Adapter and focus changes show the popup only when it has
 * rows, the field has focus and the text is not empty. Clicking a row asks the interface for item
 * data, adds each approved item as a chip tagged with its SearchItemData, and clears the text.
 * onFinishInflate must run before any setter that touches views, and setSearchPopup must run
 * before focus or adapter events.
 */
package com.zenvovo.imprivatalib.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.imprivatalib.R;

import java.util.ArrayList;

public class SearchAddBox extends RelativeLayout implements IPredicateLayoutEventListener
{
   /**
    * Fallback line height in pixels for when the container has not measured a line yet; it still
    * counts as "not fixed", so a later real measurement replaces it.
    */
   private static final int DEFAULT_LINE_HEIGHT = 110;
   /**
    * Positions in the chip dialog; they must match the order of search_object_options, and the
    * launch entry at index 2 exists only in the full array.
    */
   private static final int ACTION_EDIT = 0;
   private static final int ACTION_DELETE = 1;
   private static final int ACTION_LAUNCH = 2;

   private EditText _searchBox;
   private View _searchBoxGroup;
   private ScrollView _search_container_scroll;
   private View _searchPopup;
   private ListView _searchlistView;
   private ListAdapter _searchlistAdapter;

   /**
    * Number of chip lines after which the scroll container stops growing; zero, the default, skips
    * resizing after add and remove.
    */
   private int containerMaxLines;
   /**
    * Height of one chip line taken from the container; zero means no chip has been added yet.
    */
   private int _lineHeight = 0;

   private PredicateLayout _objectContainer;

   private SearchInterface _searchInterface;

   private Animation _fadein;
   private Animation _fadeout;

   /**
    * Field text kept across focus loss and restored on focus gain; it is updated only while the
    * field has focus.
    */
   private String _savedSearchString;
   private String _duplicateObjectError;

   /**
    * Base holds the resource options; Full copies the first two and keeps a third slot for a
    * per-item launch label written each time a dialog opens.
    */
   private CharSequence[] _actionItemOptionsBase;
   private CharSequence[] _actionItemOptionsFull;

   public SearchAddBox( Context context )
   {
      super( context );
   }

   public SearchAddBox( Context context, AttributeSet attrs )
   {
      super( context, attrs );
   }

   public SearchAddBox( Context context, AttributeSet attrs, int defStyle )
   {
      super( context, attrs, defStyle );
   }

   @Override
   public void onFinishInflate()
   {
      super.onFinishInflate();

      // In the layout editor the resources and child views are not looked up.
      if( isInEditMode() )
         return;

      _searchBox = (EditText) findViewById( R.id.search_edittext );
      _searchBoxGroup = findViewById( R.id.search_edittext_group );
      _objectContainer = (PredicateLayout) findViewById( R.id.search_container );
      _search_container_scroll = (ScrollView) findViewById( R.id.search_container_scroll );

      _actionItemOptionsBase = getResources().getStringArray( R.array.search_object_options );

      // Copies exactly two base entries, so the resource array needs at least two items; slot
      // ACTION_LAUNCH stays null until a chip with a launch intent is clicked.
      _actionItemOptionsFull = new CharSequence[_actionItemOptionsBase.length+1];
      _actionItemOptionsFull[0] = _actionItemOptionsBase[0];
      _actionItemOptionsFull[1] = _actionItemOptionsBase[1];

      setDuplicateObjectError( getResources().getString( R.string.error_duplicate ) );
      setSearchHint( getResources().getString( R.string.search_box_hint ) );

      _fadein = AnimationUtils.loadAnimation( getContext(), android.R.anim.fade_in );
      _fadeout = AnimationUtils.loadAnimation( getContext(), android.R.anim.fade_out );

      _searchBox.setOnFocusChangeListener( _onSearchFocusChanged );
      _searchBox.addTextChangedListener( _onSearchFilterChanged );
      _searchBox.setOnKeyListener( _onSearchFilterKeyListener );

      // The container starts hidden, and registering this view lets its height growth call
      // onEvent, which scrolls to the bottom.
      _objectContainer.setVisibility( GONE );
      _objectContainer.setListener( this );
   }

   /**
    * The popup must contain a ListView with id android.R.id.list. The observer re-checks popup
    * visibility on every change to the adapter's data.
    */
   public void setSearchPopup( View searchPopupView, ListAdapter listAdapter )
   {
      _searchPopup = searchPopupView;
      _searchlistAdapter = listAdapter;
      _searchlistView = (ListView) searchPopupView.findViewById( android.R.id.list );
      _searchlistView.setOnItemClickListener( _onSearchItemClicked );
      _searchlistView.setAdapter( listAdapter );

      listAdapter.registerDataSetObserver( _onSearchAdapterChanged );
   }



   /**
    * Inflates a header layout into the list only when the list's class is exactly
    * PinnedHeaderListView, so subclasses do not match; -1 or no list means nothing happens.
    */
   public void setPinnedHeaderView(int pinnedView)
   {
      if (_searchlistView == null || pinnedView==-1)
      {
         return;
      }

      if (_searchlistView.getClass().equals(PinnedHeaderListView.class))
      {
         LayoutInflater mInflater = (LayoutInflater) _searchlistView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View view = mInflater.inflate(pinnedView, _searchlistView, false);

         ((PinnedHeaderListView) _searchlistView).setPinnedHeaderView(view);
      }
   }

   public void setSearchInterface( SearchInterface searchInterface )
   {
      _searchInterface = searchInterface;
   }

   public void setDuplicateObjectError( String errorMessage )
   {
      _duplicateObjectError = errorMessage;
   }

   public void setSearchHint( String hint )
   {
      _searchBox.setHint( hint );
   }

   public void setSearchText( String textString )
   {
      _searchBox.setText( textString );
   }

   public void setSavedSearchText( String savedSearchString )
   {
      _savedSearchString = savedSearchString;
   }

   public void setSearchBoxVisible( boolean visible )
   {
      _searchBoxGroup.setVisibility( visible ? VISIBLE : GONE );
   }

   /**
    * Showing recomputes the scroll height; hiding resets it to wrap content. Only the existing
    * LayoutParams object is changed, with no layout request here.
    */
   public void setSearchContainerVisible( boolean visible )
   {
      if( visible )
      {
         _objectContainer.setVisibility( VISIBLE );
         updateScrollContainerParams();
      }
      else
      {
         _objectContainer.setVisibility( GONE );
         _search_container_scroll.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      }
   }

   /**
    * Changes visibility only when it differs from the current state, so repeated calls do nothing.
    */
   public void setSearchPopupVisible( boolean visible, boolean animated )
   {
      if( !visible && _searchPopup.getVisibility() == View.VISIBLE )
      {
         _searchPopup.setVisibility( GONE );
      }
      else if( visible && _searchPopup.getVisibility() != View.VISIBLE )
      {
         _searchPopup.setVisibility( View.VISIBLE );
      }
   }

   public int getContainerMaxLines()
   {
      return containerMaxLines;
   }

   public void setContainerMaxLines( int containerMaxLines )
   {
      this.containerMaxLines = containerMaxLines;
   }

   public boolean isSearchPopupVisible()
   {
      return _searchPopup.getVisibility() == VISIBLE;
   }

   public boolean isSearchBoxVisibile()
   {
      return _searchBoxGroup.getVisibility() == VISIBLE;
   }

   public boolean isSearchContainerVisible()
   {
      return _objectContainer.getVisibility() == VISIBLE;
   }

   public int getCount()
   {
      return _objectContainer.getChildCount();
   }

   /**
    * Index must be within 0 to getCount() - 1, because getChildAt returns null outside that range
    * and getTag would then throw.
    */
   public SearchItemData getObjectAtIndex( int index )
   {
      View view = _objectContainer.getChildAt( index );
      return (SearchItemData) view.getTag();
   }

   /**
    * Reapplies the chip's icon from its tag and shows grey text for a new entity or black text
    * otherwise; a missing view or tag is ignored.
    */
   public void invalidateViewAtIndex( int index, boolean newentity )
   {
      View theview = _objectContainer.getChildAt( index );
      if( theview == null || theview.getTag() == null )
         return;

      TextView text = (TextView) theview.findViewById( android.R.id.text1 );
      text.setCompoundDrawablesWithIntrinsicBounds( ( (SearchItemData) theview.getTag() )._drawableLeft, null, null, null );
      if( newentity )
         text.setTextColor( Color.parseColor( "#808080" ) );
      else
         text.setTextColor( Color.parseColor( "#000000" ) );

      theview.invalidate();
   }

   private View.OnFocusChangeListener _onSearchFocusChanged = new View.OnFocusChangeListener()
   {
      @Override
      public void onFocusChange( View view, boolean b )
      {
         if( b )
         {
            // Restore the saved search text and show the popup if there are results.
            setSearchText( _savedSearchString );
            // Puts the cursor after the restored text.
            _searchBox.setSelection( _searchBox.getText().length() );

            // The popup appears only if there are results, the field is focused and the text is
            // not empty, the same test the adapter observer uses.
            setSearchPopupVisible( _searchlistAdapter.getCount() > 0
                                   && _searchBox.hasFocus()
                                   && _searchBox.getText().length() > 0, true );

            if( getCount() > 0 )
            {
               setSearchContainerVisible( true );
            }
         }
         else
         {
            setSearchPopupVisible( false, true );
         }
      }
   };


   /**
    * Each non-null item gets the current filter text as its search param, which Edit later
    * restores. It is added only if onSearchItemClicked approves the position, and that check is
    * repeated for each item with the same position. The field and saved text are cleared only when
    * an interface is set.
    */
   private AdapterView.OnItemClickListener _onSearchItemClicked = new AdapterView.OnItemClickListener()
   {
      public void onItemClick( AdapterView<?> parent, final View anchor, final int position, long id )
      {
         // Add item to the search text box.
         if( _searchInterface != null )
         {
            ArrayList<SearchItemData> contacts = _searchInterface.getItemData( position );

            if( contacts != null )
            {
               for( SearchItemData contact : contacts )
               {
                  if( contact != null )
                  {
                     contact.setSearchParam( _searchBox.getText().toString() );

                     // Custom views can decide whether or not the object is valid here.
                     if( _searchInterface.onSearchItemClicked( position ) )
                     {
                        addSearchItemToBox( contact );
                        scrollContainerDown();

                     }
                  }
               }
            }
            // Clear the search text.
            setSearchText( "" );
            setSavedSearchText( "" );
         }
      }
   };


   private TextWatcher _onSearchFilterChanged = new TextWatcher()
   {
      public void afterTextChanged( Editable editable )
      {
         // The focus check stops text set while unfocused from overwriting the saved string or
         // sending a filter change.
         if( _searchInterface != null && _searchBox.hasFocus() )
         {
            _savedSearchString = editable.toString();
            _searchInterface.onSearchFilterChanged( editable.toString() );
         }
      }


      public void beforeTextChanged( CharSequence s, int start, int count, int after )
      {
      }


      public void onTextChanged( CharSequence s, int start, int before, int count )
      {
      }
   };


   /**
    * A backspace on an empty, visible, focused field with chips moves focus to the last chip. A
    * second DEL key-down on that chip removes it. When the chip loses focus, its key listener and
    * touch focusability are cleared. The method returns false, so the field still handles the key.
    */
   private View.OnKeyListener _onSearchFilterKeyListener = new View.OnKeyListener()
   {
      @Override
      public boolean onKey( View view, int keyCode, KeyEvent keyEvent )
      {
         // The != ACTION_UP test lets both key-down and repeated-key events through.
         if( keyCode == KeyEvent.KEYCODE_DEL && _searchBoxGroup.getVisibility() == VISIBLE && keyEvent.getAction() != KeyEvent.ACTION_UP )
         {
            if( _searchBox.hasFocus() && _searchBox.getText().length() == 0 && _objectContainer.getChildCount() > 0 )
            {
               final View child = _objectContainer.getChildAt( _objectContainer.getChildCount() - 1 );
               child.setFocusableInTouchMode( true );
               child.requestFocus();
               child.setOnFocusChangeListener( new OnFocusChangeListener()
               {
                  public void onFocusChange( View v, boolean hasFocus )
                  {
                     if( !hasFocus )
                     {
                        v.setFocusableInTouchMode( false );
                        v.setOnKeyListener( null );
                     }
                  }
               } );

               child.setOnKeyListener( new OnKeyListener()
               {
                  @Override
                  public boolean onKey( View keyView, int keyCode, final KeyEvent keyEvent )
                  {
                     if( keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN )
                     {
                        removeContactFromContainer( keyView );
                        return true;
                     }
                     return false;
                  }
               } );
            }
         }
         return false;
      }
   };

   /**
    * Tells the interface which item was removed, hides the container once it is empty, and puts
    * focus back in the field with the cursor at the end.
    */
   private void removeContactFromContainer( View view )
   {
      _objectContainer.removeView( view );

      if( _searchInterface != null )
         _searchInterface.onSearchItemDeleted( (SearchItemData) view.getTag() );

      if( _objectContainer.getChildCount() == 0 )
         _objectContainer.setVisibility( GONE );

      _searchBox.requestFocus();
      _searchBox.setSelection( _searchBox.getText().length() );

      // The scroll height is recomputed only when a line limit is set.
      if( containerMaxLines > 0 )
      {
         updateScrollContainerParams();
      }
   }

   private DataSetObserver _onSearchAdapterChanged = new DataSetObserver()
   {
      @Override
      public void onChanged()
      {
         setSearchPopupVisible( _searchlistAdapter.getCount() > 0
                                && _searchBox.hasFocus()
                                && _searchBox.getText().length() > 0, true );
      }
   };


   /**
    * Example: with containerMaxLines 3 and _lineHeight 110, a container measured at 330 px or more
    * gets a 220 px scroll area; a shorter one wraps its content. The container's last measured
    * height is used, so it may not yet reflect the chip just added or removed.
    */
   private void updateScrollContainerParams()
   {
      if( _objectContainer.getMeasuredHeight() >= containerMaxLines * _lineHeight && _lineHeight != 0 && _objectContainer.getChildCount() > 0 )
      {
         _search_container_scroll.getLayoutParams().height = _lineHeight * 2;
      }
      else
      {
         _search_container_scroll.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      }
   }

   public void scrollContainerDown()
   {
      _search_container_scroll.fullScroll( FOCUS_DOWN );
   }


   /**
    * Duplicates are found by _id.equals, so every chip's item needs a non-null _id. A duplicate
    * shows a centred toast and nothing is added.
    */
   public void addSearchItemToBox( SearchItemData entity )
   {
      for( int i = 0; i < _objectContainer.getChildCount(); i++ )
      {
         SearchItemData data = (SearchItemData) _objectContainer.getChildAt( i ).getTag();
         if( data._id.equals( entity._id ) )
         {
            Toast toast = Toast.makeText( getContext(), _duplicateObjectError, Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
            return;
         }
      }

      LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      View view = mInflater.inflate( R.layout.search_object, null );
      view.setTag( entity );
      ( (TextView) view.findViewById( android.R.id.text1 ) ).setText( entity._text );
      ( (TextView) view.findViewById( android.R.id.text1 ) ).setCompoundDrawablesWithIntrinsicBounds( entity._drawableLeft, null, null, null );
      // Chips are spaced 2 px apart horizontally and vertically.
      _objectContainer.addView( view, new PredicateLayout.LayoutParams( 2, 2 ) );

      // Fix the line height used to size the scroll container
      if( _lineHeight == 0 || _lineHeight == DEFAULT_LINE_HEIGHT )
      {
         // Before the container's first measure its line height is 0, so the default is used;
         // because the default still counts as unfixed, a later add picks up the measured height.
         // The fixed height also caps each chip's height in the container's measure pass, minus
         // padding.
         if( _objectContainer.getLineHeight() > 0 )
         {
            _lineHeight = _objectContainer.getLineHeight();
         }
         else
         {
            _lineHeight = DEFAULT_LINE_HEIGHT;
         }

         _objectContainer.setFixedLineHeight( _lineHeight );
      }

      if( containerMaxLines > 0 )
      {
         updateScrollContainerParams();
      }

      view.setOnClickListener( new OnClickListener()
      {
         public void onClick( final View view )
         {
            _searchBox.requestFocus();
            // The chip's tag is read when it is clicked, so it reflects later changes to the item.
            final SearchItemData itemData = (SearchItemData) view.getTag();

            // Default options.
            CharSequence[] options = _actionItemOptionsBase;

            if( itemData._launchIntent != null )
            {
               // Add the 'launch' option to the available options
               options = _actionItemOptionsFull;
               // The shared array's launch slot is overwritten on each click with this item's
               // label.
               _actionItemOptionsFull[ACTION_LAUNCH] = itemData._launchIntentName;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
            builder.setTitle( itemData._text );
            builder.setItems( options, new DialogInterface.OnClickListener()
            {
               public void onClick( DialogInterface dialog, int which )
               {
                  // Edit removes the chip and puts its saved search text back in the field; Delete
                  // only removes; Launch starts the item's intent.
                  if( which == ACTION_EDIT )
                  {
                     removeContactFromContainer( view );
                     _searchBox.setText( itemData._searchParam );
                     _searchBox.setSelection( _searchBox.getText().length() );
                  }
                  else if( which == ACTION_DELETE )
                  {
                     removeContactFromContainer( view );
                  }
                  else if( which == ACTION_LAUNCH )
                  {
                     getContext().startActivity( itemData._launchIntent );
                  }
               }
            } );
            AlertDialog alert = builder.create();
            // Touching outside the dialog dismisses it without choosing an option.
            alert.setCanceledOnTouchOutside( true );
            alert.show();
         }
      } );
   }

   /**
    * The container sends code 0 when its height grows, so new lines scroll into view; other codes
    * are ignored.
    */
   public void onEvent( int what, Object... params )
   {
      switch( what )
      {
         case 0:
            scrollContainerDown();
            break;
      }
   }


   /**
    * getItemData maps a row to its items and may return null; onSearchItemClicked approves adding;
    * onSearchFilterChanged receives the focused field's text; onSearchItemDeleted gets the tag of
    * the removed chip.
    */
   public interface SearchInterface
   {
      public ArrayList<SearchItemData> getItemData( int position );
      public boolean onSearchItemClicked( int position );
      public void onSearchFilterChanged( String filter );
      public void onSearchItemDeleted( SearchItemData itemData );
   }
}
