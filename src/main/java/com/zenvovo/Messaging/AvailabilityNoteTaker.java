/*
 * Lets the user edit an availability note, with a displayed 100-character count, and returns it to
 * the caller. The starting text comes from the "AVAILABILITY_NOTE" extra. Done sends the edited
 * text back under "note" with result code 1025, while home/up returns RESULT_CANCELED with no
 * data.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class AvailabilityNoteTaker extends CortextActivity {
	
	private ActionBarController _actionBarController;
	private EditText _availabilityNote;
	private TextView _charLeft;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//initialize the action bar with only title in edit mode
		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setTitle(getString(R.string.availability_note_taker_title));
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setNavigationBarVisibility(false);
		setContentView(R.layout.availability_note);
		
		_availabilityNote = (EditText)findViewById(R.id.availability_note);
		_charLeft = (TextView)findViewById(R.id.char_left);
		// Shows 100 minus the current length; for example, 40 characters show 60. It does not
		// limit the text. The watcher is added before the note is filled in, so setting the
		// initial note updates the count too.
		_availabilityNote.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				_charLeft.setText(String.valueOf(100 - s.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//retreive the note from the parent
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// A missing extra or a missing key leaves the field empty.
			String note = extras.getString("AVAILABILITY_NOTE", null);
			if( note != null) {
				_availabilityNote.setText(note);
			}
		}
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        _availabilityNote.requestFocus();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Reuses the favorites menu only for its Done item, which is always enabled here because
		// an empty note is accepted.
		_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_add_favorite);
		MenuItem doneItem = menu.findItem(R.id.menu_done);
		if (doneItem != null) {
			doneItem.setEnabled(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onCancelButtonClicked();
			return true;
		case R.id.menu_done:
			onDoneButtonClicked();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	protected void onCancelButtonClicked() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	protected void onDoneButtonClicked() {
		Intent data = new Intent();
		data.putExtra("note", _availabilityNote.getText().toString());
		// The caller must check for result code 1025 and read the "note" extra from the returned
		// intent.
		setResult(1025, data);
		finish();
	}

}
