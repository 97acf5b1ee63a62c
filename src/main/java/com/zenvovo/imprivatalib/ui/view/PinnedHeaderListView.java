/*
 * Extends ListView to draw a section header pinned at the top over the rows, pushed up and faded
 * as the next section arrives. The adapter must implement the nested PinnedHeaderAdapter, which
 * decides for each first-visible position whether the header is gone, visible or pushed, and binds
 * its content. The header is never added as a child. Instead the list measures and lays it out
 * itself, repositions it in configureHeaderView on each scroll and layout, and draws it last in
 * dispatchDraw.
 */
package com.zenvovo.imprivatalib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedHeaderAdapter {

        /**
         * Pinned header state: don't show the header.
         */
        public static final int PINNED_HEADER_GONE = 0;

        /**
         * Pinned header state: show the header at the top of the list.
         */
        public static final int PINNED_HEADER_VISIBLE = 1;

        /**
         * Pinned header state: show the header. If the header extends beyond
         * the bottom of the first shown element, push it up and clip.
         */
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Computes the desired state of the pinned header for the given
         * position of the first visible list item.  Allowed return values are
         * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
         * {@link #PINNED_HEADER_PUSHED_UP}.
         */
        int getPinnedHeaderState(int position);

        /**
         * Binds the pinned header to a view associated with the given
         * {@code position}.
         */
        void bindSectionHeader(View target, int position);

        /*
            called from configureHeaderView().
         */
        void configurePinnedHeader(View target, int position, int alpha);

        /**
         * Called with true when the adapter is attached to this list.
         */
        void setIsPinnedHeader( boolean isPinnedHeader );
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;

    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {

        mHeaderView = view;

        // Fading edges are switched off whenever a header is set; passing null leaves the current
        // fading length as it is.
        if( mHeaderView != null )
            setFadingEdgeLength( 0 );

        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        super.setAdapter( adapter );
        // The adapter must implement PinnedHeaderAdapter; any other type throws ClassCastException
        // here.
        mAdapter  = (PinnedHeaderAdapter)adapter;
        mAdapter.setIsPinnedHeader( true );

        // The list listens to its own scrolling so the header follows every scroll; this replaces
        // any scroll listener set earlier.
        setOnScrollListener(this);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mHeaderView != null) {
            // The header isn't a child, so it is measured here with the list's specs and its size
            // kept for layout.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if( mHeaderView != null ) {

            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Layout also recomputes the header state, so it is correct before the first scroll
            // event.
            configureHeaderView(getFirstVisiblePosition() );
        }
    }

    public void configureHeaderView(int position) {

        // With no header, or no rows laid out yet, there is nothing to pin, so drawing is switched
        // off.
        if (mHeaderView == null || getChildAt( 0 ) == null )
        {
            mHeaderViewVisible = false;
            return;
        }

        int state = mAdapter.getPinnedHeaderState(position);

        switch (state) {

            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {

                mHeaderViewVisible = false;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {

                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA );

                // Moves the header back to the top only when an earlier push-up left it offset.
                if (mHeaderView.getTop() != 0)
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);

                mHeaderViewVisible = true;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {

                View firstView = getChildAt( 0 );

                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;

                // Example: a header 40 high and a first row ending at 30 give y = -10 and alpha
                // 255 * 30 / 40 = 191, so the header sits 10 pixels up, partly faded. If the row
                // ends at or below the header height, or the header has no height yet, it stays at
                // the top and opaque.
                if( headerHeight > 0 && bottom < headerHeight ){

                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;

                }else {

                    y = 0;
                    alpha = MAX_ALPHA;
                }

                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);

                if( mHeaderView.getTop() != y )

                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);

                mHeaderViewVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // Drawn after the rows, so it appears on top of them.
        if( mHeaderViewVisible )
            drawChild(canvas, mHeaderView, getDrawingTime());
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
