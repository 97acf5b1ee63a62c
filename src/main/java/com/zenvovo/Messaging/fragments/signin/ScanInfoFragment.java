/*
 * Shows the sign-in instructions screen, locks the activity to portrait, and offers two ways on.
 * The button swaps in QRcodeScanTextureViewFragment after copying the static _server across to it.
 * A clickable phrase inside the note text swaps in LoginFragment instead.
 */
package com.zenvovo.Messaging.fragments.signin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

public class ScanInfoFragment extends CortextFragment implements View.OnClickListener {

	/**
	 * Static, so it is shared across instances; QRcodeScanTextureViewFragment.onRefresh also reads
	 * it when it rebuilds itself.
	 */
	public static String _server;
	private TextView noteTextView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Get activity's action bar then set it visible
		getActivity().getActionBar().show();
		// Inflate view
		View fragmentView = inflater.inflate(R.layout.fragment_scan_info, container, false);
		// Attach onClickListener to the "am at computer" button
		((Button) fragmentView.findViewById(R.id.am_at_computer_button)).setOnClickListener(this);
		// Lock orientation to portrait
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		noteTextView = (TextView) fragmentView.findViewById(R.id.not_at_computer);

		setTextView();
		return fragmentView;
	};
	private void setTextView() {
		String text = getResources().getString(R.string.scan_not_a_computer);
		String phrase = getResources().getString(R.string.sign_in);
		noteTextView.setText(setTextClickable(text, phrase));
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
		// link would draw but never fire.
		noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public SpannableString setTextClickable(String text, String phrase) {
		// Only the first occurrence gets the span. The phrase must occur in text, or index is -1
		// and setSpan rejects the range. For example, "Not at a computer? Sign in" with "Sign in"
		// gives index 19 and a span of 19 to 26.
		int index = text.indexOf(phrase);
		SpannableString mySpannable = new SpannableString(text);
		ClickableSpan myClickableSpan = new ClickableSpan() {
			 @Override
		        public void updateDrawState(TextPaint ds) {
		             super.updateDrawState(ds);
		             ds.setUnderlineText(true);
		             ds.setColor(getActivity().getResources().getColor(R.color.sys_white));
		        }
			@Override
			public void onClick(View widget) {
				
				((Login) getActivity()).setCurrentFragment(new LoginFragment());
			}
		};
		mySpannable.setSpan(myClickableSpan, index, index + phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mySpannable;
	}
	@Override
	public void onClick(View view) {
		// Initialize a new QRcodeScanTextureViewFragment to do QR code scan			
		QRcodeScanTextureViewFragment qrcodeScanTextureViewFragment = new QRcodeScanTextureViewFragment();
		// The scan fragment reads its own static _server when it hands a decoded code to its
		// handler, so it must be set before the fragment is shown.
		QRcodeScanTextureViewFragment._server = _server;
		// Replace ScanInfoFragment by QRcodeScanTextureViewFragment
		((Login)getActivity()).setCurrentFragment(qrcodeScanTextureViewFragment);
	}

}
