/*
 * Shows a titleless dialog with a warning text and one button; the constructor stores the text and
 * a flag, and onCreate inflates warning_generic, fills the text and sets up the button. The flag
 * only picks the button label, exit or ok; either way a click dismisses the dialog and then calls
 * the exit listener if one is set.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

public class WarningDialog extends Dialog 
{
	public interface OnExitListener 
	{
		void onExit();			
	}
	
	private String 	_text;
	private boolean _forceExitOnDismiss;
	private OnExitListener _onExitListener;

	public WarningDialog(Context context, String restartText, boolean restart) 
	{
		super(context, R.style.CenterDialog);
		// Must come before onCreate sets the content view, since window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_text = restartText;
		_forceExitOnDismiss = restart;
	}
	
	public void setOnExitListener(OnExitListener onExitListener) {
		_onExitListener = onExitListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.warning_generic);		
		TextView text = (TextView) findViewById(R.id.warning_text);
		text.setText(_text);
		forceExitApplicationOnDismiss(_forceExitOnDismiss);
	}	
		
	/**
	 * Sets Exit button text depending on argument.
	 * @param value if true, the button shows the exit label, otherwise the ok label. 
	 */
	private void forceExitApplicationOnDismiss(boolean value) 
	{
		Button b = (Button) findViewById(R.id.warning_exit);
		
		if (value) 			
			b.setText(R.string.label_exit);	
		else
			b.setText(R.string.label_ok);
		
		b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				WarningDialog.this.dismiss();
				if ( _onExitListener != null)
					_onExitListener.onExit();
			}
		});
	}

}
