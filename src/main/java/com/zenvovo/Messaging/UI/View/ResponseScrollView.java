/*
 * ScrollView that reports when scrolling has stopped. startScrollerTask records the scroll
 * position and posts a check after newCheck milliseconds. Each check compares the current position
 * with the recorded one and calls the listener if they match; otherwise it records the new
 * position and posts itself again. The check task is built only in the (Context, AttributeSet)
 * constructor.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ResponseScrollView extends ScrollView {
  private OnScrollStoppedListener onScrollStoppedListener;

  private int initialPosition;
  /**
   * Delay in milliseconds between two position checks.
   */
  private int newCheck = 100;
  private Runnable scrollerTask;

  public ResponseScrollView(Context context) {
    super(context);
  }

  public ResponseScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scrollerTask = new Runnable() {
      public void run() {
        int newPosition = getScrollY();
        // For example, positions 0 then 240 repost the check, and 240 then 240 fires
        // onScrollStopped once and ends the polling.
        if (initialPosition - newPosition == 0) {
          if (onScrollStoppedListener != null) {
            onScrollStoppedListener.onScrollStopped();
          }
        } else {
          initialPosition = getScrollY();
          ResponseScrollView.this.postDelayed(scrollerTask, newCheck);
        }
      }
    };
  }

  public ResponseScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  public void startScrollerTask() {

    initialPosition = getScrollY();
    postDelayed(scrollerTask, newCheck);
  }

  public void setOnScrollStoppedListener(ResponseScrollView.OnScrollStoppedListener listener) {
    onScrollStoppedListener = listener;
  }

  public interface OnScrollStoppedListener {
    void onScrollStopped();
  }
}
