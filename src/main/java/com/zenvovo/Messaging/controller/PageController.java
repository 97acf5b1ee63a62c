/*
 * Base for one page of UI. It holds the root view with its context and resources, the action bar
 * controller, a main and a search ModelInterface, preloaded slide and fade animations, and hooks
 * for item-click and pop-context listeners. show and hide set the root view's visibility and then
 * call onVisibilityChanged, which records the state, tells the model, and refreshes the menu when
 * shown. onCreateOptionsMenu updates the home-up button and asks the action bar controller to
 * inflate _menuResourceId, which starts at -1. Most lifecycle and search methods are empty or
 * return false, leaving the behavior to subclasses.
 */
package com.zenvovo.Messaging.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.compatibility.ActionBarController;

public class PageController
{
    protected OnItemClickedListener _onItemClickedListener;
    private OnPopContextClickedListener _onPopContextClicked;
    private ModelInterface _modelInterface;
    
    protected Animation _slide_in_from_right;
    protected Animation _slide_in_from_left;
    protected Animation _slide_out_to_right;
    protected Animation _slide_out_to_left;
    protected Animation _fadein;
    protected Animation _fadeout;
    private ModelInterface _searchInterface;
    /**
     * Cleared by subclass cancelSearch; nothing in this class reads it.
     */
    protected boolean _bCancelSearchOnVisibility;
    protected boolean _isVisible;
    private boolean _manageHomeUpState;
    protected boolean _doNotCancelSearch;
    protected ActionBarController _actionBarController;
    protected Context _context;
    protected Resources _resources;
    /**
     * The home-up button is enabled only when this is above 0; it starts at 0, so it is off by
     * default.
     */
    protected int _startingContextLevel;
    /**
     * Starts at -1 until a subclass chooses a menu resource.
     */
    protected int _menuResourceId;
    protected String _pageTitle;
    protected View _main;

    /**
     * The six animations are loaded once here from the parent view's context.
     */
    public PageController(View parent, ActionBarController actionBarController)
    {
        super();
        _main = parent;
        _context = _main.getContext();
        _resources = _main.getResources();
        _actionBarController = actionBarController;
        _pageTitle = "";
        _startingContextLevel = 0;
        _menuResourceId = -1;
        _isVisible = false;
        _manageHomeUpState = true;
        
        _slide_out_to_left = AnimationUtils.loadAnimation(_main.getContext(), R.anim.slide_out_to_left);
        _slide_out_to_right = AnimationUtils.loadAnimation(_main.getContext(), R.anim.slide_out_to_right);
        _slide_in_from_left = AnimationUtils.loadAnimation(_main.getContext(), R.anim.slide_in_from_left);
        _slide_in_from_right = AnimationUtils.loadAnimation(_main.getContext(), R.anim.slide_in_from_right);
        _fadein = AnimationUtils.loadAnimation(_main.getContext(), R.anim.fadein);
        _fadeout = AnimationUtils.loadAnimation(_main.getContext(), R.anim.fadeout);
    }

    public void setManageHomeUpState(boolean manageButton)
    {
        _manageHomeUpState = manageButton;
    }
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
        updateHomeBackOption();
        return _actionBarController.onCreateOptionsMenu(menu, _menuResourceId);
    }

    /**
     * Returns true, so every item counts as handled unless a subclass overrides this.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {

    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onResume(View view)
    {
    }

    public void onDestroy()
    {
    }
    
    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    public void hide()
    {
        _main.setVisibility(View.INVISIBLE);
        onVisibilityChanged(false);
    }
    
    public void show()
    {
        _main.setVisibility(View.VISIBLE);
        onVisibilityChanged(true);
    }
    
    public String getPageTitle()
    {
        return _pageTitle;
    }

    /**
     * A null argument is replaced by the default model object, so getInterface is non-null after
     * any call here. It is null before the first call.
     */
    public void setInterface(ModelInterface inter)
    {
        if (inter == null)
            inter = ModelInterface.ModelInterfaceImpl.GetDefaultModelInterfaceObject();
        _modelInterface = inter;
    }
    
    public void setSearchInterface(ModelInterface inter)
    {
        if (inter == null)
            inter = ModelInterface.ModelInterfaceImpl.GetDefaultModelInterfaceObject();
        _searchInterface = inter;
    }
    
    public final ModelInterface getSearchInterface()
    {
        return _searchInterface;
    }

    public final ModelInterface getInterface()
    {
        return _modelInterface;
    }
    
    public boolean onBackKeyPressed()
    {
        return false;
    }
    
    public boolean startSearch()
    {
        return false;
    }
    
    /**
     * The model is told of every visibility change, but the menu is refreshed only on show.
     */
    protected void onVisibilityChanged(boolean show)
    {
        _isVisible = show;
        if (getInterface() != null)
            getInterface().visibilityChanged(show);
        if (show) _actionBarController.invalidateOptionsMenu();
    }
    
    /**
     * When management is off, the button is left as it is.
     */
    protected void updateHomeBackOption()
    {
        if (_manageHomeUpState)
            _actionBarController.setHomeUpEnabled(_startingContextLevel > 0);
    }
    
    public boolean cancelSearch()
    {
        return false;
    }
    
    public void setDoNotCancelSearch(boolean cancel)
    {
        _doNotCancelSearch = cancel;
    }
    
    public interface OnItemClickedListener
    {
        public boolean onItemClicked(Object item);
    }
    
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener)
    {
        _onItemClickedListener = onItemClickedListener;
    }
    
    /**
     * The listener's boolean result is discarded.
     */
    public void onItemClicked(Object item)
    {
        if (_onItemClickedListener != null)
            _onItemClickedListener.onItemClicked(item);
    }
    
    public interface OnPopContextClickedListener
    {
        public boolean onPopContextClicked();
    }
    
    public void setOnPopContextListener(OnPopContextClickedListener onPopContextClickedListener)
    {
        _onPopContextClicked = onPopContextClickedListener;
    }
    
    /**
     * Does nothing when no listener is set, and the listener's result is discarded.
     */
    public void onPopContext()
    {
        if (_onPopContextClicked != null)
            _onPopContextClicked.onPopContextClicked();
    }

}
