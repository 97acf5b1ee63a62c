/*
 * Holds one search result's id, text, icon, optional launch intent and label, the search text that
 * found it, and extra data; it serves as a chip's view tag, and _id is the duplicate key, so it
 * must not be null.
 */
package com.zenvovo.imprivatalib.ui.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class SearchItemData
{
   public String _text;
   public String _id;
   public String _searchParam;
   public Drawable _drawableLeft;
   public Intent _launchIntent;
   public String _launchIntentName;

   public Object _data;

   public SearchItemData( String id, String text )
   {
      _text = text;
      _id = id;
   }

   public void setLeftDrawable( Drawable d )
   {
      _drawableLeft = d;
   }

   public void setSearchParam( String searchParam )
   {
      _searchParam = searchParam;
   }

   public void setLaunchIntent( Intent intent, String intentText )
   {
      _launchIntent = intent;
      _launchIntentName = intentText;
   }

   public void setData( Object data )
   {
      _data = data;
   }
}
