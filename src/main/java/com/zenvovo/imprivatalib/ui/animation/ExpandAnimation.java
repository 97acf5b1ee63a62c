/*
 * Animates a view's layout height between two pixel values by rewriting its layout params on every
 * frame and asking for a new layout.
 */
package com.zenvovo.imprivatalib.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    private final View
        view;

    private final int
        fromHeight, toHeight;

    /**
     * Animates the layout height of the view from one height to another.
     */
    public ExpandAnimation( View view, int fromHeight, int toHeight ){
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t ){
        // The height moves linearly with the interpolated time: going from 0 to 200 at time 0.25
        // gives 50, and the int cast truncates any fraction toward zero.
        view.getLayoutParams().height = fromHeight + (int)( ( toHeight - fromHeight ) * interpolatedTime );
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds(){
        return true;
    }
}
