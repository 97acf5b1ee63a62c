/*
 * Slides a view in or out by animating its top margin inside a RelativeLayout, not its height. The
 * constructor fixes the distance from the measured height, capped at the current laid-out height.
 * For a downward slide it first parks the view almost fully above its slot. applyTransformation
 * then sets the margin each frame and requests a new layout of the view and its parent.
 */
package com.zenvovo.imprivatalib.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class SlideAnimation extends Animation {

    private int
        targetHeight = 0;

    private boolean
        directionUp = false;

    private View
        view = null;

    public SlideAnimation( View view, boolean directionUp ){

        this.view = view;
        this.directionUp = directionUp;

        if( ! directionUp ){
            view.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
        }

        int visibleHeight = view.getHeight();
        this.targetHeight = view.getMeasuredHeight();

        // if visible height is smaller than the measured height, use the visible height
        if( visibleHeight < targetHeight ) {
            this.targetHeight = visibleHeight;
        }

        if( ! directionUp ){
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins( 0, 1 - this.targetHeight, 0, 0 );
        }
    }

    public View getView(){
        return this.view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // With a target of 100: sliding up at time 0.25 gives 75 - 100 = -25, and -100 at the end.
        // Sliding down starts at -100, which is bumped to -99 to match the constructor's 1 -
        // height offset, and ends at 0.
        int newHeight = (int)(this.targetHeight * (directionUp ? 1.0 - interpolatedTime : interpolatedTime)) - this.targetHeight;
        if (newHeight == -targetHeight) {
            if (! directionUp)
                newHeight++;

        }

        ((RelativeLayout.LayoutParams)view.getLayoutParams()).setMargins(0, newHeight, 0,0);

        view.getParent().requestLayout();
        view.requestLayout();
    }
}
