/*
 * LinearLayout that acts as its own click listener and passes every click to an optional
 * ViewClickedListener. With no content view set, it calls onViewClickded; once setContent supplies
 * a view, it calls onViewClicked with that view instead. Both constructors apply the same
 * borderless action background.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvovo.Messaging.R;

public class CustomClickableView extends LinearLayout implements View.OnClickListener
{
    public interface ViewClickedListener
    {
        public void onViewClickded();

        public void onViewClicked(View view);
    }

    private ViewClickedListener _viewClickedListener;

    private View _content;

    public CustomClickableView(Context context)
    {
        super(context);
        setBackgroundResource(R.drawable.action_button_no_border);
        // Registering itself means a later external setOnClickListener call replaces this
        // forwarding.
        this.setOnClickListener(this);
    }

    public CustomClickableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(R.drawable.action_button_no_border);
        this.setOnClickListener(this);
    }

    public void setContent(View content)
    {
        // Passing null switches clicks back to the no-argument callback.
        _content = content;
    }

    public void setViewClickedListener(ViewClickedListener listener)
    {
        _viewClickedListener = listener;
    }

    public void onClick(View v)
    {
        // Clicks are ignored until a listener is set.
        if (_viewClickedListener != null)
        {
            if (_content == null)
            {
                _viewClickedListener.onViewClickded();
            }
            else
            {
                _viewClickedListener.onViewClicked(_content);
            }
        }
    }
}
