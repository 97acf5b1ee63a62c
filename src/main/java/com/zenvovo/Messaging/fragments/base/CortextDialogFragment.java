/*
 * Empty DialogFragment base that the app's dialog fragments extend.
 */
package com.zenvovo.Messaging.fragments.base;

import androidx.fragment.app.DialogFragment;

public class CortextDialogFragment extends DialogFragment {

}
