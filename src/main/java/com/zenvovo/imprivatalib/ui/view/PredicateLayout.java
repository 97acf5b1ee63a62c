package com.zenvovo.imprivatalib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view group that will lay out views horizontally by predicate,
 * like words in a paragraph. When the width fills the screen, we
 * pretend to be a paragraph at that point and another predicate
 * in a new "line".
 * <p>
 * Read the comments in the onMeasure method below to better understand
 * how it works.
 */
public class PredicateLayout extends ViewGroup
{
    private IPredicateLayoutEventListener listener;
    private int line_height;
    private int fixedLineHeight;

    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public final int horizontal_spacing;
        public final int vertical_spacing;
        /**
         * Construct a new PredicateLayout.LayoutParams for
         * our predicate layout
         *
         * @param horizontal_spacing
         * @param vertical_spacing
         */
        public LayoutParams( int horizontal_spacing, int vertical_spacing )
        {
            // The base width and height are not used here, because children are measured AT_MOST
            // the available space.
            super( 0, 0 );
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    public PredicateLayout( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public PredicateLayout( Context context )
    {
        super( context );
    }

    /*
     * Measure this view and all of its children.
     *
     * @see android.view.View#measure(int, int)
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int widthSize = MeasureSpec.getSize( widthMeasureSpec );
        int heightSize;

        int max_width = widthSize - getPaddingLeft() - getPaddingRight();
        // A fixed line height replaces the parent's height spec as each child's limit. For
        // example, 110 with 5 of top and bottom padding lets a child measure at most 100.
        if (fixedLineHeight>0)
        {
            heightSize = fixedLineHeight;
            heightSize -= ( getPaddingTop() + getPaddingBottom() );
        }
        else
        {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            heightSize -= ( getPaddingTop() + getPaddingBottom() );
        }

        final int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();

        int line_height = 0;

        for(int i = 0; i < count; i++)
        {
            View predChild = getChildAt( i );

            if (predChild.getVisibility() == View.GONE)
            {
                continue;
            }

            // Children must carry PredicateLayout.LayoutParams. An addView without params gets
            // spacing 1,1 from generateDefaultLayoutParams.
            LayoutParams lp = (LayoutParams) predChild.getLayoutParams();
            //Measure the child
            predChild.measure( MeasureSpec.makeMeasureSpec( max_width, MeasureSpec.AT_MOST ),
                MeasureSpec.makeMeasureSpec( heightSize, MeasureSpec.AT_MOST ) );
            int childw = predChild.getMeasuredWidth();
            int childh = predChild.getMeasuredHeight();

            // The line height is set by the tallest predicate, and includes the vertical spacing below the predicate
            line_height = Math.max( line_height, childh + lp.vertical_spacing );

            // When we get too wide, explicitly start a new "line" by
            // moving the x,y position. This is not an implicit wrap,
            // so lines may break early, not all predicates will
            // be full width, and right alignments are preserved.
            if(x + childw > max_width)
            {
                x = getPaddingLeft();
                // line_height already includes this child and is never reset per line, so it is
                // the tallest child so far.
                y += line_height;
            }

            // Spacing follows every child, but the wrap test above ignores the spacing of the
            // child being placed.
            x += childw + lp.horizontal_spacing;
        }


        // Explicitly set the width of the entire view to the available
        // width, regardless of what the children measured.
        this.line_height = line_height;

        // The width is the spec size minus horizontal padding, whatever the mode. The height is
        // the top of the last line plus its height plus the bottom margin. The cast requires
        // FrameLayout.LayoutParams from the parent, which a ScrollView gives.
        setMeasuredDimension( max_width, y + line_height + ( (FrameLayout.LayoutParams) getLayoutParams() ).bottomMargin );
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new PredicateLayout.LayoutParams( 1, 1 );
    }

    @Override
    protected boolean checkLayoutParams( ViewGroup.LayoutParams p )
    {
        if (p instanceof PredicateLayout.LayoutParams)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        final int count = getChildCount();
        final int width = r - l;

        int x = getPaddingLeft();
        int y = getPaddingTop();

        for(int i = 0; i < count; i++)
        {
            View predView = getChildAt( i );

            if (predView.getVisibility() == View.GONE)
            {
                continue;
            }

            int childw = predView.getMeasuredWidth();
            int childh = predView.getMeasuredHeight();

            LayoutParams lp = (LayoutParams) predView.getLayoutParams();

            // Wrap the predicates, like we do in onMeasure
            // to put this one on the next "line"
            if(x + childw > width)
            {
                x = getPaddingLeft();
                // Every line is stepped by the height saved by the last onMeasure, so onMeasure
                // must run first for the breaks to line up.
                y += line_height;
            }

            predView.layout( x, y, x + childw, y + childh );

            x += childw + lp.horizontal_spacing;
        }
    }

    @Override
    public void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        // Only growth is reported, as when a new line starts. Shrinking is not reported.
        if ( listener != null && h > oldh )
           listener.onEvent( 0, new Object[] { null } );
    }

    public int getFixedLineHeight()
    {
        return fixedLineHeight;
    }

    public void setFixedLineHeight( int fixedLineHeight )
    {
        this.fixedLineHeight = fixedLineHeight;
    }

    public int getLineHeight()
    {
        return line_height;
    }

    public void setListener( IPredicateLayoutEventListener listener )
    {
        this.listener = listener;
    }
}
