/*
 * Shows the signed-in user's account page: display name, federation and directory details,
 * availability, user name and password fields, and avatar. From this page the user can replace or
 * delete the avatar, open the password-change screen or open the personal info screen.
 * onCreateView inflates the layout and wires the click listeners. onResume subscribes to
 * SelfInfoStore and fills the page, and onPause unsubscribes. An avatar tap creates a
 * photo-capture delegate on first use and opens a chooser. Activity results are routed back
 * through that delegate to onPhotoReady, which updates the image and stores JPEG bytes in
 * SelfInfoStore.
 */
package com.zenvovo.Messaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.ChangePassword;
import com.zenvovo.Messaging.MyInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.Settings.OneService;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.store.AccountCredentials;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.Messaging.controller.FragmentPageController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.delegate.PhotoCaptureActivityDelegate;

import java.io.ByteArrayOutputStream;

/**
 * The photo-capture delegate reports its result back to this fragment through onPhotoReady.
 */
public class AccountSettingsMainFragment extends FragmentPageController implements PhotoCaptureActivityDelegate.PhotoCaptureActivityDelegateListener
{
	private ImageButton _buttonChangePassword;
	private Activity _activity;
	private View _passwordEditRootLayout;
	/**
	 * Avatar bitmap currently shown. Null means the default avatar is displayed, and it also means
	 * the chooser offers no delete entry.
	 */
	private Bitmap _currentPhoto;
	/**
	 * Created on the first avatar tap. Until then, onActivityResult passes every result to the
	 * superclass.
	 */
	private PhotoCaptureActivityDelegate _photoCaptureActivityDelegate;
	private AccountCredentials _accountCredentials;
	/**
	 * Set in onResume, so it stays null before the first resume, and onPause relies on it being
	 * set.
	 */
	private SelfInfoStore _selfInfoStore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// _context, _resources, _actionBarController and _main are inherited from
		// FragmentPageController, and setupView reads _main, so these must be assigned before it
		// runs.
		_activity = getActivity();
		_context = getActivity();
		_resources = getActivity().getResources();

		_actionBarController = MainController.getInstance().getActionBarController();
		
		_main = inflater.inflate(R.layout.fragment_main_account_settings, container, false);
		setupView();
		
		return _main;
	}
	
	public void setupView()
	{
		_buttonChangePassword = (ImageButton) _main.findViewById(R.id.account_settings_change_password);
		_passwordEditRootLayout = _main.findViewById(R.id.password_root_layout);
		_buttonChangePassword.setOnClickListener(_onClickedListener);
		
		_main.findViewById(R.id.account_settings_callback).setOnClickListener(_onClickedListener);
		_main.findViewById(R.id.account_settings_avatar_selector).setOnClickListener(_onAvatarClicked);
		
		// The password row and its button are hidden when the AD_AUTH monetization flag is on, so
		// a password change is offered only while that flag is off.
		setChangePasswordVisibility(!PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.AD_AUTH));
	}
	
	private void setChangePasswordVisibility(boolean isVisible)
	{
		// One flag drives both views, so the row and the button are always shown or hidden
		// together.
		_passwordEditRootLayout.setVisibility(isVisible ? View.VISIBLE: View.GONE);
		_buttonChangePassword.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Registered on resume and cleared on pause, so store changes redraw the page only while
		// the fragment is in the foreground.
		_selfInfoStore = SelfInfoStore.getInstance();
		_selfInfoStore.setOnDataChangedListener(_onContactInfoChanged);
		
		// The page is filled again on every resume, so changes made in ChangePassword or MyInfo
		// appear on return.
		setupDisplayPage(_main);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		_selfInfoStore.setOnDataChangedListener(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// Passes the call to the boolean overload, which inflates the account menu through the
		// action bar controller. Its boolean result is dropped here.
		onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return _actionBarController.onCreateOptionsMenu(menu, R.menu.menu_account_settings);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The superclass result is ignored. Only the help item returns true, and every other item
		// returns false.
		super.onOptionsItemSelected(item);
	
		switch (item.getItemId())
		{
			case R.id.menu_account_settings_help:
				_context.startActivity(new Intent(_context, AccountSettingsHelp.class));
				return true;
		}
		
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with the three listed request codes go to the photo delegate, but only once it
		// exists. Any other code, or any result before the first avatar tap, reaches the
		// superclass.
		if (_photoCaptureActivityDelegate != null)
		{
			// request codes handled by the photo capture workflow
			switch (requestCode)
			{
			case 257:
			case 258:
			case 259:
				_photoCaptureActivityDelegate.onResultWorkflow(requestCode, resultCode, data, true);
				return;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPhotoReady(OnePhoto capturedPhoto, Uri fileUri)
	{
		// A null photo, as sent by the delete entry, shows the default avatar and clears
		// _currentPhoto, which then selects the null branch below.
		setCurrentPhoto(_main, capturedPhoto == null ? null : capturedPhoto.getFullSizeBitmap());
		
		if (_currentPhoto != null)
		{
			ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
			// The full-size bitmap is re-encoded as JPEG at quality 80, and only those bytes are
			// handed to the store.
			_currentPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray);
			
			SelfInfoStore.getInstance().setAvatar(bytearray.toByteArray());
		}
		else
			SelfInfoStore.getInstance().setAvatar(null);
	}
	
	private void popupImageChooserHelper()
	{
		// Stays null when no photo is shown, so the chooser then lists no delete option.
		OneService.IOneServiceHandler customServiceHandler = null;
		
		if (_currentPhoto != null)
		{
			customServiceHandler = new OneService.IOneServiceHandler()
			{
				public void onHandlerServiceRequest(OneService service) 
				{
					// The delete choice goes through onPhotoReady(null, null), the same path a
					// captured photo takes, so the view and the store are cleared together.
					if (OneService.DefaultDeleteImageService.equals(service))
						onPhotoReady(null, null);
				}
				
				public OneService getExtraService() 
				{
					if (_currentPhoto != null)
					{
						// Overwrites the shared fields of DefaultDeleteImageService on each call,
						// giving it the current label, a thumbnail of the current photo and the
						// delete icon before returning it.
						OneService.DefaultDeleteImageService.serviceName = _context.getResources().getString(R.string.my_info_delete_photo);
						OneService.DefaultDeleteImageService.icon = new BitmapDrawable(_currentPhoto);
						OneService.DefaultDeleteImageService.action = _context.getResources().getDrawable(R.drawable.attachment_delete);
						
						return OneService.DefaultDeleteImageService;
					}
					
					return null;
				}
			};
		}
		
		AlertDialog.Builder builder = PhotoCaptureActivityDelegate.getImageChooser(_activity, _photoCaptureActivityDelegate, customServiceHandler);
		// When getImageChooser returns null, a long toast warning is shown instead of a dialog.
		if (builder != null)
			builder.create().show();
		else
			Toast.makeText(_context, R.string.photo_capture_warning, Toast.LENGTH_LONG).show();
	}
	
	private void setCurrentPhoto(View parent, Bitmap currentPhoto)
	{
		_currentPhoto = currentPhoto;
		if (_currentPhoto != null)
			((ImageView) parent.findViewById(R.id.account_settings_avatar)).setImageBitmap(_currentPhoto);
		else
			((ImageView) parent.findViewById(R.id.account_settings_avatar)).setImageResource(R.drawable.avatar_default);
	}
	
	private void setupDisplayPage(View parent)
	{
		// Without a self contact, the method returns before touching any view or the credentials.
		OneContact self = _selfInfoStore.getContact();
		if (self == null)
			return;
		
		_accountCredentials = _selfInfoStore.getCredentials();
		
		TextView textViewDisplayName = ((TextView) _main.findViewById(R.id.account_settings_display_name));
		textViewDisplayName.setText(self.getDisplayName());
		
		// The federation block is shown only on a federated system. The directory icon and name
		// are set only when the home domain key resolves to a directory in DomainListStore;
		// otherwise the layout defaults stay.
		View fedDetails = parent.findViewById(R.id.contact_item_federation_details);
		if (ModelInterfaceSystem.isFederated())
		{
			fedDetails.setVisibility(View.VISIBLE);
		
			OneContact self1 = SelfInfoStore.getInstance().getContact();
			
			((TextView) fedDetails.findViewById(R.id.contact_item_federation_name)).setText(ModelInterfaceSystem.getFederationName());
			
			String domainKey = self1.getHomeDomainKey();
			if (domainKey != null)
			{
				OneDirectory directory = (OneDirectory) DomainListStore.getInstance().getItemFromStore(domainKey);
				if (directory != null)
				{
					byte[] dirIcon = directory.getIcon();
					if (dirIcon != null)
						((ImageView) fedDetails.findViewById(R.id.contact_item_directory_icon)).setImageBitmap(BitmapFactory.decodeByteArray(dirIcon, 0 , dirIcon.length));
					
					((TextView) fedDetails.findViewById(R.id.contact_item_directory_name)).setText(directory.getDisplayName());
				}
			}
			
			((TextView) fedDetails.findViewById(R.id.contact_item_subtitle1)).setText(self1.getDisplayRole());
		}
		else
			fedDetails.setVisibility(View.GONE);
			
		((ImageView) parent.findViewById(R.id.account_availability)).setImageDrawable(self.getAvailabilityDrawable(_activity));
		
		((TextView) parent.findViewById(R.id.account_settings_user_name_edit)).setText(_accountCredentials._userName);
		((TextView) parent.findViewById(R.id.account_settings_password_edit)).setText(_accountCredentials._password);
		
		// The avatar is replaced only when the contact has icon bytes. Without them, the previous
		// _currentPhoto and image remain, so a photo picked earlier in this fragment stays
		// visible.
		byte[] icon = self.getIcon();
		if (icon != null)
			setCurrentPhoto(parent, BitmapFactory.decodeByteArray(icon, 0 , icon.length));
	}
	
	/**
	 * Redraws the whole page on any store change, without looking at dataObject.
	 */
	private ContextStoreBase.OnDataChangedListener _onContactInfoChanged = new ContextStoreBase.OnDataChangedListener()
	{
		@Override
		public void onDataChangedListener(Object dataObject)
		{
			setupDisplayPage(_main);
		}
	};
	
	private View.OnClickListener _onAvatarClicked = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Created once and reused on later taps, so results from an earlier chooser still
			// reach the same delegate.
			if (_photoCaptureActivityDelegate == null)
				_photoCaptureActivityDelegate = new PhotoCaptureActivityDelegate(_activity, AccountSettingsMainFragment.this);
			
			popupImageChooserHelper();				
		}
	};
	
	private View.OnClickListener _onClickedListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Shared by two views, with the view id choosing which activity starts. Any other id
			// does nothing.
			switch (v.getId())
			{
				case R.id.account_settings_change_password:
					_context.startActivity(new Intent(_context, ChangePassword.class));
					break;
					
				case R.id.account_settings_callback:
					_context.startActivity(new Intent(_context, MyInfo.class));
					break;
			}
		}
	};
}
