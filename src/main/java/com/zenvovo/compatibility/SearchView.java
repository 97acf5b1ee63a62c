/*
 * Puts a search input behind one API, forwarding text changes, submits and cancels to a registered
 * OnTextListener and cancels to an OnSearchCanceledListener. getNewInstance always returns the
 * variant backed by the platform android.widget.SearchView; the other variant binds an EditText
 * and a clear button found by id. The hint is copied into the view inside setActionView, so
 * setQueryHint must come first. setActionView must also run before restartInput or a cancel,
 * because both subclasses then use the stored view.
 */
package com.zenvovo.compatibility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.Log;

@SuppressLint({ "NewApi", "InlinedApi" })
public abstract class SearchView implements OnTextListener
{
    private static final String LOG_TAG = "SearchView";    
    private OnTextListener _textListener;
    protected String _searchQueryHint;
    private OnSearchCanceledListener _searchCanceledListener;

    public static SearchView getNewInstance ()
    {
        return new HoneycombAndBeyond();
    }
    
    public void setQueryHint ( String text )
    {
        Log.d ( LOG_TAG, "setQueryHint - text: " + text );
        _searchQueryHint = text;
    }
    
    public abstract void setActionView ( View view );
    public abstract void restartInput ();
    
    public boolean onQueryTextChange(String newText)
    {
        Log.d ( LOG_TAG, "onQueryTextChange - newText: " + newText );
        if ( _textListener != null )
        {
            // With no listener registered, both query callbacks report the event as not handled.
            return _textListener.onQueryTextChange ( newText );
        }
        
        return false;
    }
    public boolean onQueryTextSubmit(String query)
    {
        Log.d ( LOG_TAG, "onQueryTextSubmit - query: " + query );
        if ( _textListener != null )
        {
            return _textListener.onQueryTextSubmit ( query );
        }
        
        return false;
    }
    public void onQueryTextCancelled()
    {
        Log.d ( LOG_TAG, "onQueryTextCancelled" );

        // The cancel listener is notified before the text listener.
        if ( _searchCanceledListener != null )
        {
            _searchCanceledListener.onSearchCanceled ();
        }

        if ( _textListener != null )
        {
            _textListener.onQueryTextCancelled ();
        }
    }
    public void setOnTextListener ( OnTextListener listener )
    {
        Log.d ( LOG_TAG, "setOnTextListener" );
        _textListener = listener;
    }
    
    public void setOnSearchCanceledListener ( OnSearchCanceledListener listener )
    {
        Log.d ( LOG_TAG, "setOnSearchCanceledListener" );
        _searchCanceledListener = listener;
    }

    // Backed by an EditText with id searchText and an ImageButton with id clearSearch, both looked
    // up in the view given to setActionView.
    private static class PreHoneycomb extends SearchView implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
    {
        private EditText _searchEdit;
        private ImageButton _clearSearch;
        
        @TargetApi(11)
        public void setActionView ( View view )
        {
            Log.d ( LOG_TAG, "setActionView - PreHoneycomb" );
            Log.d ( LOG_TAG, "setActionView - _searchQueryHint: " + _searchQueryHint );

            _searchEdit = (EditText) view.findViewById ( R.id.searchText );
            _searchEdit.requestFocus();
            // Removing before adding keeps repeated setActionView calls from registering this
            // watcher twice and reporting each edit twice.
            _searchEdit.removeTextChangedListener ( this );
            _searchEdit.addTextChangedListener ( this );
            _searchEdit.setOnEditorActionListener ( this );
            _searchEdit.setHint( _searchQueryHint );
        
            _clearSearch = (ImageButton) view.findViewById ( R.id.clearSearch );
            _clearSearch.setOnClickListener ( this );
            
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.showSoftInput( _searchEdit, 0 );
        }
        
        public void restartInput()
        {
            if ( _searchEdit != null )
            {
                InputMethodManager imm = (InputMethodManager) _searchEdit.getContext().getSystemService ( Context.INPUT_METHOD_SERVICE );
                imm.restartInput ( _searchEdit );
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){}

        public void afterTextChanged(Editable s)
        {
            // Every edit reaches onQueryTextChange, including the clear from onClick, which
            // reports an empty string.
            this.onQueryTextChange ( s.toString() );
        }

        public void onClick(View v)
        {
            _searchEdit.setText("");
        }

        public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
        {
            // Only the Done action submits; returning false leaves the event unconsumed so the
            // editor's default handling still runs.
            if ( actionId == EditorInfo.IME_ACTION_DONE )
            {
                this.onQueryTextSubmit ( view.getText().toString () );
            }
            return false;
        }

        public void onQueryTextCancelled ()
        {
            super.onQueryTextCancelled();
            
            // After listeners run, the keyboard is hidden; this needs _searchEdit, which only
            // setActionView sets.
            InputMethodManager imm = (InputMethodManager) _searchEdit.getContext().getSystemService ( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow ( _searchEdit.getWindowToken(), 0 );
        }
    }

    @TargetApi(11)
    private static class HoneycombAndBeyond extends SearchView implements android.widget.SearchView.OnQueryTextListener, View.OnAttachStateChangeListener
    {
        private android.widget.SearchView _searchView;

        @Override
        public void setActionView ( View view )
        {
            Log.d ( LOG_TAG, "setActionView - HoneycombAndBeyond" );
            Log.d ( LOG_TAG, "setActionView - _searchQueryHint: " + _searchQueryHint );

            // The view must itself be an android.widget.SearchView, or this cast throws
            // ClassCastException.
            _searchView = (android.widget.SearchView) view;
            _searchView.setOnQueryTextListener ( this );
            _searchView.removeOnAttachStateChangeListener ( this );
            _searchView.addOnAttachStateChangeListener ( this );
            _searchView.setQueryHint ( _searchQueryHint );
        }

        /**
         * Listener and hint are applied again each time the view attaches, with the same
         * remove-then-add guard against duplicates.
         */
        public void onViewAttachedToWindow(View v)
        {
            Log.d ( LOG_TAG, "onViewAttachedToWindow" );

            _searchView.setOnQueryTextListener ( this );
            _searchView.removeOnAttachStateChangeListener ( this );
            _searchView.addOnAttachStateChangeListener ( this );
            _searchView.setQueryHint ( _searchQueryHint );
        }

        public void onViewDetachedFromWindow(View v)
        {
            Log.d ( LOG_TAG, "onViewDetachedFromWindow" );

            // Detaching is treated as a cancel, notifying both listeners.
            this.onQueryTextCancelled();
        }
        
        @Override
        public void restartInput()
        {
            Log.d ( LOG_TAG, "restartInput" );

            _searchView.setOnQueryTextListener ( this );
            _searchView.removeOnAttachStateChangeListener ( this );
            _searchView.addOnAttachStateChangeListener ( this );
            _searchView.setQueryHint ( _searchQueryHint );
        }

        /**
         * This override replaces the forwarding base method, so a submit here only clears focus
         * and does not reach the text listener; false lets the SearchView run its default
         * handling.
         */
        public boolean onQueryTextSubmit(String query)
        {
            if ( _searchView != null )
                _searchView.clearFocus();
            return false;
        }}
    
    public static interface OnSearchCanceledListener
    {
        public abstract void onSearchCanceled ();
    }
}
