/*
 * Loads the DejaVu Sans Condensed font from assets on the first call and returns the same cached
 * Typeface afterwards.
 */
package com.zenvovo.compatibility;

import android.content.Context;
import android.graphics.Typeface;

public class CompatibilityUtil
{
	private static Typeface _typeFace;

	public static Typeface getFontTypeface(Context iContext)
	{
		if (_typeFace == null)
		{
		    _typeFace = Typeface.createFromAsset(iContext.getResources().getAssets(), "fonts/DejaVuSansCondensed.ttf");
		}
		return _typeFace;
	}

}
