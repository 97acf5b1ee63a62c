package com.zenvovo.imprivatalib;

/**
 * Shared constants. ACTION_BAR_HOME is simply android.R.id.home under another name.
 */
public class Variable {

    // action bar home id is 16908332
    public static final int ACTION_BAR_HOME = android.R.id.home;
}
