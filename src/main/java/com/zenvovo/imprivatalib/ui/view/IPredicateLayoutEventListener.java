package com.zenvovo.imprivatalib.ui.view;

public interface IPredicateLayoutEventListener
{
    /**
     * Interface fields are implicitly public static final. SizeEnlarged is the only eventType code
     * defined here.
     */
    final int SizeEnlarged = 0;

    /**
     * Event handler.
     *
     * @param eventType
     * @param params    You can set event status, etc.
     */
    public abstract void onEvent( int eventType, Object... params );
}
