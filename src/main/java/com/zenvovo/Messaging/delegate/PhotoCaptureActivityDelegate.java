/*
 * Lets the user take a photo with the camera or pick one from the gallery, loads it downscaled,
 * and hands it to a listener, with an optional crop pass. getImageChooser builds a dialog of
 * camera and gallery options; picking one starts an activity with a request code, and the host
 * activity must pass the result to onResultWorkflow. For the camera, getCameraCaptureIntent
 * records the media store ids already present in the static _knownRecords and inserts a
 * placeholder row; after the result, _getTrace collects the ids added since then and takes the
 * first new row's path as the photo, and _cleanTrace deletes those rows and resets both sets.
 * Images are loaded through _sampleBitMapFromUri, which subsamples by powers of two, and then
 * fitted by nonDestructiveScale, which keeps the aspect ratio. recoveryPhotoAttachment rebuilds
 * the photo from a list saved earlier with getKnownRecords.
 */
package com.zenvovo.Messaging.delegate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.Log;
import com.zenvovo.Messaging.UI.Model.Settings.OneService;
import com.zenvovo.Messaging.UI.Model.Settings.ServicesAdapter;
import com.zenvovo.Messaging.UI.Model.Settings.SystemService;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.Messaging.UI.Utils.ImageUtils;
import com.zenvovo.Messaging.UI.View.AttachmentData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class PhotoCaptureActivityDelegate {

	/**
	 * Request codes: PHOTO_CAPTURE_START is 0x100 (256), so CAMERA_CAPTURE is 257, CROP_IMAGE is
	 * 258 and ACCESS_GALLERY is 259; onResultWorkflow switches on the last three.
	 */
	public static final int PHOTO_CAPTURE_START = 0x100;
	public static final int PHOTO_CAPTURE_RESULT_BITMAP_READY = 0x104;	
	public static final int PHOTO_CAPTURE_END = 0x105;
	public static final int UNDEFINED = 0x100; 
	public static final int CAMERA_CAPTURE = PHOTO_CAPTURE_START + 1;
	public static final int CROP_IMAGE = PHOTO_CAPTURE_START + 2;
	public static final int ACCESS_GALLERY = PHOTO_CAPTURE_START + 3;
	
  /**
   * Column indexes into the projection built by _getGalleryQueryCursor: 0 is Media.DATA (the file
   * path) and 1 is Media._ID.
   */
  private static final int MEDIA_STORE_IMAGE_RECORD_DATA = 0;
  private static final int MEDIA_STORE_IMAGE_RECORD_UNIQUE_KEY = 1;
	
	private static final int MAX_IMAGE_WIDTH  = 640;	// Default scaled image dimensions
	private static final int MAX_IMAGE_HEIGHT = 960;
	/**
	 * Crop results are sampled to the icon bounds, and thumbnails are fitted to the thumb bounds.
	 */
	private static final int MAX_ICON_WIDTH = 120;
	private static final int MAX_ICON_HEIGHT = 120;
	private static final int MAX_THUMB_WIDTH = 200;
	private static final int MAX_THUMB_HEIGHT = 200;
	
	/**
	 * Static, so the cut-off is shared by every delegate instance; null means no cut-off has been
	 * taken. _markCutOff sets it, and _cleanTrace and recoveryPhotoAttachment clear it.
	 */
	private static HashSet<String> _knownRecords = null;

	private Activity _activity = null;
	/**
	 * Ids found to be new by the latest _getTrace; _cleanTrace deletes them from the media store.
	 */
	private Vector<String> _unknownRecords = null;
	private PhotoCaptureActivityDelegateListener _listener = null;
	
	/**
	 * Leaves _listener null, so this form only suits calls that never reach onPhotoReady, such as
	 * building intents or service lists.
	 */
	public PhotoCaptureActivityDelegate(Activity nonNullActivity) {
		
		_activity = nonNullActivity;
	}
	
	public PhotoCaptureActivityDelegate(Activity nullOrNonNullActivity, PhotoCaptureActivityDelegateListener nonNullPhotoCaptureListener) {

		this(nullOrNonNullActivity, nonNullPhotoCaptureListener, true);
	}
	
	public PhotoCaptureActivityDelegate(Activity nullOrNonNullActivity, PhotoCaptureActivityDelegateListener nonNullPhotoCaptureListener, boolean optionalSpawnFlag) {
		
		if(nullOrNonNullActivity == null) {			// fall back to the application's current Activity
			
			nullOrNonNullActivity = (Activity)PYTHON_MESSAGING_APPLICATION.Activity;
		}
		_activity = nullOrNonNullActivity;
		_listener = nonNullPhotoCaptureListener;
	}
	
	public static AlertDialog.Builder getImageChooser(  Activity activity, 
                                                      final PhotoCaptureActivityDelegate photoCaptureActivityDelegate ) {
	  return getImageChooser( activity, photoCaptureActivityDelegate, null ) ;
	}
	
	/**
	 * getServiceOptions calls getCameraCaptureIntent, so building the dialog already takes a
	 * cut-off and inserts the placeholder row; cancelling the dialog or choosing delete removes it
	 * again through _cleanTrace.
	 */
	public static AlertDialog.Builder getImageChooser(  Activity activity, 
                                                      final PhotoCaptureActivityDelegate photoCaptureActivityDelegate, 
                                                      final OneService.IOneServiceHandler deleteImageHandler ) {

		AlertDialog.Builder imageChooserBuilder = new AlertDialog.Builder(activity);
		final Vector<OneService> services = photoCaptureActivityDelegate.getServiceOptions( ( deleteImageHandler != null ) );

    if ( deleteImageHandler != null ) {
      OneService deleteService = deleteImageHandler.getExtraService();
      
      if ( deleteService != null ) {
        // The extra delete option goes at index 0, ahead of the camera and gallery entries.
        services.add( 0, deleteService );
      }
    }

		imageChooserBuilder.setTitle(R.string.my_info_manage_photo);
		imageChooserBuilder.setAdapter(new ServicesAdapter(activity, services),
                                    new DialogInterface.OnClickListener() {
			                                   public void onClick(DialogInterface dialog, int item) {
                                            // An entry without an intent is treated as the delete
                                            // option; without a handler, clicking it does nothing.
                                            Intent appIntent = services.get( item ).appIntent;

                                            if ( appIntent == null ) {
                                              if ( deleteImageHandler != null ) {
                                                deleteImageHandler.onHandlerServiceRequest( services.get( item ) );
                                                photoCaptureActivityDelegate._cleanTrace();
                                              }
                                            } else {
                                              photoCaptureActivityDelegate.launchPhotoCaptureActivity( appIntent );
                                            }
			                                   }
		                                  }
		                                 );
		
		imageChooserBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				photoCaptureActivityDelegate._cleanTrace();
			}
		}
		);

		return imageChooserBuilder;
	}
	
	public void launchPhotoCaptureActivity(Intent intent) {
		
		// The request code comes from the "result-code" extra; without that extra it is
		// PHOTO_CAPTURE_START, which onResultWorkflow ignores in its default case.
		int requestCode = intent.getIntExtra("result-code",PHOTO_CAPTURE_START);
		((Activity)_activity).startActivityForResult(intent, requestCode);
		
	}

	public void launchPhotoCaptureActivity() {
		
		// Each call takes a fresh cut-off and inserts a new placeholder row.
		Intent intent = getCameraCaptureIntent();
		launchPhotoCaptureActivity(intent);
	}
	
	public static boolean isMediaReady() {
		
		// True only in the MEDIA_MOUNTED state, so read-only storage counts as not ready.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
  /**
   * From API 24 the Uri comes from FileProvider with the authority package name plus
   * ".fileprovider", so the manifest must declare that provider. A null path, or any exception,
   * gives null.
   */
  public Uri getImageCaptureUri( String filePath ) {
    if ( filePath == null ) {
      return null ;
    }
    
    Uri startUri;
    
    try {
      // FileProvider Uris from API 24 on, plain file Uris before
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
        startUri = FileProvider.getUriForFile( _activity, _activity.getPackageName() + ".fileprovider", new File( filePath ) );
      } else {
        startUri = Uri.fromFile( new File( filePath ) );
      }
    } catch ( Exception e ) {
      Log.d( "Uri", "Exception: " + e );
      
      return null;
    }
    
    return startUri;
  }
	
  /* loads the image behind imageUri scaled to fit the dimensions given as parameters */
  public Bitmap scaleBitmap(Activity activity, Uri imageUri, int width, int height) {
    Bitmap sourceBitmap = null;
    Bitmap scaledBitmap = null;
    try {
      sourceBitmap = _sampleBitMapFromUri( _activity, imageUri, width, height );
    } catch ( OutOfMemoryError e ) {
      Toast.makeText( _activity, _activity.getResources().getString( R.string.error_photo_capture_activity_delegate_no_mem ), Toast.LENGTH_SHORT).show() ;
      
      return null ;
    }
    
    if ( sourceBitmap != null ) {
      try {
        scaledBitmap = nonDestructiveScale(sourceBitmap, width, height);
  
        // nonDestructiveScale returns its argument when it already fits, so the source is recycled
        // only when a new bitmap was made.
        if ( scaledBitmap != sourceBitmap ) {
          sourceBitmap.recycle();
        }
      } catch ( OutOfMemoryError e ) {
        sourceBitmap.recycle();
        Toast.makeText( _activity, _activity.getResources().getString( R.string.error_photo_capture_activity_delegate_no_mem ), Toast.LENGTH_SHORT).show() ;
        
        _cleanTrace() ;
      }
    }
    
    return scaledBitmap;
  }
  
	
  /**
   * Handles the result of a camera capture, crop or gallery request and hands the photo to the listener.
   * 
	 * @param requestCode Request code the Intent was started with
	 * @param resultCode Result code delivered by the Intent
	 * @param intent Intent which received the result
	 * @param expectsCrop Whether the image is to be cropped after selection
	 */
	public void onResultWorkflow( int requestCode, 
                                int resultCode, 
                                Intent intent, 
                                boolean expectsCrop ) {
		
		// Result codes other than RESULT_OK and RESULT_CANCELED fall through and change nothing.
		if ( resultCode == Activity.RESULT_OK ) {
			Bitmap bitmap = null;
			Uri imageUri;

			switch ( requestCode )
			{
        // With imageUri null, the path is taken from the media store rows added since the cut-off,
        // further down.
        case CAMERA_CAPTURE:
          // The image was captured, don't bother which Uri arrived to us with payload,
          // we'll go in our own detection way and accept the last fresh thing as a result
          imageUri = null;
          break;

        // Tries three sources in order: decoding the returned Uri (as a file path before API 24,
        // as a content stream from then on), the "data" parcelable extra, and finally the first
        // new media store image sampled to 120x120. This result skips the rotation and thumbnail
        // steps below.
        case CROP_IMAGE:                    // The cropping service has delivered its result
          Uri croppedUri = intent.getData();

          if ( croppedUri != null ) {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
              bitmap = BitmapFactory.decodeFile( croppedUri.getPath() );
            } else {
              InputStream is = getInputStream( _activity, croppedUri );

              if ( is != null ) {
                bitmap = BitmapFactory.decodeStream( is );

                try {
                  is.close();
                } catch ( IOException e ) {
                  e.printStackTrace();
                }
              }
            }
          }

          if ( bitmap == null ) {
            Bundle extras = intent.getExtras();

            if ( extras != null ) {
              bitmap = (Bitmap)extras.getParcelable("data");
            }
          }

          if ( bitmap == null ) {
            // _getTrace also refills _unknownRecords, so the _cleanTrace call below deletes every
            // row added since the cut-off.
            Uri uriFromFile = getImageCaptureUri( _getTrace() );
            bitmap = _sampleBitMapFromUri( _activity, uriFromFile, MAX_ICON_WIDTH, MAX_ICON_HEIGHT );
          } 
          
          if ( bitmap != null ) {
            _listener.onPhotoReady( new OnePhoto( bitmap ), null );
          } else {
            Log.d( "PhotoCaptureActivityDelegate", "Native crop Intent failed to deliver result." ) ;
          }
          
          _cleanTrace();
          
          return ;

				case ACCESS_GALLERY:
          imageUri = intent.getData();
          break;

        default:
          // Any other request code, including PHOTO_CAPTURE_START, returns without touching the
          // trace.
          return ;
			}

      if ( imageUri == null ) {               // no Uri was delivered, try at least to get the latest image from the media store
        imageUri = getImageCaptureUri( _getTrace() );
        
        // isFileUriValid is false for a null Uri or for a file that cannot be opened, so a capture
        // that left no new media store row ends here.
        if ( !isFileUriValid( imageUri  ) ) {
          _cleanTrace();
          Toast.makeText( _activity, _activity.getResources().getString( R.string.error_photo_capture_activity_delegate_device_failure ), Toast.LENGTH_SHORT).show() ;
          
          return ;
        }
      }
      
      // Full images fit within 640x960; when a crop follows, within 120x120.
      int maxWidth = MAX_IMAGE_WIDTH;
      int maxHeight = MAX_IMAGE_HEIGHT;
      
      if ( expectsCrop ) {
        maxWidth = MAX_ICON_WIDTH;
        maxHeight = MAX_ICON_HEIGHT;
      }
      
      Bitmap scaledBitmap = scaleBitmap(_activity, imageUri, maxWidth, maxHeight);
      
      if ( scaledBitmap != null ) {
        Bitmap rotatedBitmap = ImageUtils.rotateImage(scaledBitmap, imageUri);
        
        // A thumbnail is made only for the 640-wide bound, since 640 > 200; in the crop case
        // bitmap is still null, and OnePhoto gets only the rotated image.
        if ( maxWidth > MAX_THUMB_WIDTH ) {
          bitmap = nonDestructiveScale(rotatedBitmap, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT);
        }
        
        OnePhoto aData = ( bitmap != null ) ? new OnePhoto(rotatedBitmap, bitmap) : new OnePhoto(rotatedBitmap);
        // The bitmaps are recycled as soon as onPhotoReady returns, so the listener must finish
        // with them, or keep copies, within the call.
        _listener.onPhotoReady( aData, imageUri);
        
        rotatedBitmap.recycle();
        scaledBitmap.recycle();

        if ( bitmap != null ) {
          bitmap.recycle();
        }
        
        // The trace is kept while the crop runs, so the CROP_IMAGE fallback can still find the
        // captured image; if the crop cannot start, it is removed now.
        if ( expectsCrop ) {
          if(!SystemService.ExecImageCrop(_activity, imageUri, CROP_IMAGE, expectsCrop)) {
            _cleanTrace();
          }
        } else {
          _cleanTrace();
        }
      }
			
		} else
			if ( resultCode == Activity.RESULT_CANCELED ) {
				
				_getTrace() ;			// Purge "trail" before returning to the caller method
				_cleanTrace();
			}
	}
	
  /**
   * Replaces the static set with every _ID now in the media store. If the query returns null, the
   * previous set stays as it was.
   */
  private void _markCutOff() {
    Cursor unknownRecordsCursor = _getGalleryQueryCursor(_activity);  // Remember the images already in the media store
    
    if ( unknownRecordsCursor != null ) {
      _knownRecords = new HashSet<String>();
      
      while ( unknownRecordsCursor.moveToNext() ) {
        // _debugMsg has an empty body, so this call and every other one like it has no effect.
        _debugMsg("Found image >>>", "..." + unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_UNIQUE_KEY));
        _knownRecords.add(unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_UNIQUE_KEY));
      }
      unknownRecordsCursor.close();
    }
  }
  
  private final Cursor _getGalleryQueryCursor(Context context) {
    // Queries every external image with no selection or sort order, with the columns in the order
    // the index constants expect; ContentResolver.query may return null.
    Cursor cursor = context.getContentResolver().query( Media.EXTERNAL_CONTENT_URI, 
                                                        new String[] {  Media.DATA, 
                                                                        Media._ID }, 
                                                        null, null, null );
    return cursor;
  }
  
	/**
	 * Returns the DATA path of the first row, in cursor order, whose _ID is not in _knownRecords,
	 * and stores all such ids in _unknownRecords. _knownRecords must already be set by
	 * _markCutOff. Example: known {5, 6} and cursor rows 5, 6, 7, 8 give unknown [7, 8] and row
	 * 7's path. The placeholder inserted by getCameraCaptureIntent counts as new too.
	 */
	private String _getTrace() {
		
		String imagePathWeInterestIn = null;
    Cursor unknownRecordsCursor = _getGalleryQueryCursor(_activity);
		
		if ( unknownRecordsCursor != null ) {
			String candidate = null;
			_unknownRecords = new Vector<String>();
			
      while ( unknownRecordsCursor.moveToNext() ) {
        candidate = unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_UNIQUE_KEY);
        
        if ( !_knownRecords.contains(candidate) ) {
          _unknownRecords.add(candidate);
          _debugMsg("New image from media store >>>", "..." + candidate);
          if ( imagePathWeInterestIn == null ) {
            imagePathWeInterestIn = unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_DATA);
          }
        }
			}
			unknownRecordsCursor.close();
		}

		return imagePathWeInterestIn;
	}
	
	/**
	 * Deletes every image recorded by _getTrace from the media store, then drops both record sets
	 * so the next capture needs a fresh cut-off. Without a trace yet it takes one first, so the
	 * placeholder getCameraCaptureIntent inserted goes too.
	 */
	private int _cleanTrace() {
		
		int clearanceCount = 0;
		
		// Takes the trace only when a cut-off exists but no trace has been taken yet; with
		// neither, nothing is deleted and 0 is returned.
		if ( _unknownRecords == null && _knownRecords != null ) {
		  _getTrace();
		}
		
		if ( _unknownRecords != null ) {
		  ContentResolver cr = _activity.getContentResolver();
		 
		  for ( String unknownRecord : _unknownRecords ) {
	      // Deletes by a where clause of _ID equal to the stored id string; each id was read from
	      // the media store.
	      cr.delete(Media.EXTERNAL_CONTENT_URI, Media._ID + "=" + unknownRecord, null);
	      _debugMsg("Deleted image from media store >>>", "..." + unknownRecord);
	      ++clearanceCount;
		  }
		  
		  // Clearing both sets makes any later call return 0 until the next _markCutOff.
		  _unknownRecords = null;
		  _knownRecords = null;
		}
		
		return clearanceCount;
	}
	
	
  public static ArrayList<String> getKnownRecords() {
    
    // Returns a copy as a list, or null when no cut-off has been taken; recoveryPhotoAttachment
    // accepts such a list.
    return ( _knownRecords == null ) ? null : new ArrayList<String>(_knownRecords);
  }
  
  //  Rebuilds the photo attachment from the images added to the media store since knownRecords were taken
  public AttachmentData recoveryPhotoAttachment(Context context, ArrayList<String> knownRecords) {
    
    
    // The same scan as _getTrace, but against the given list; knownRecords must be non-null
    // whenever the query returns a cursor, and _unknownRecords is left alone.
    ArrayList<String> unknownRecords = new ArrayList<String>();
    Cursor unknownRecordsCursor = _getGalleryQueryCursor(context);
    String imagePathWeInterestIn = null;
    Uri imageUri = null;

    
    if ( unknownRecordsCursor != null ) {
      String candidate = null;
      
      while ( unknownRecordsCursor.moveToNext() ) {
        candidate = unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_UNIQUE_KEY);
        
        if ( !knownRecords.contains(candidate) ) {
          unknownRecords.add(candidate);
          
          if ( imagePathWeInterestIn == null ) {
            imagePathWeInterestIn = unknownRecordsCursor.getString(MEDIA_STORE_IMAGE_RECORD_DATA);
          }
        }
      }
      unknownRecordsCursor.close();
    }
    
    
    // No row added since the cut-off means nothing to recover, and nothing is deleted.
    if ( imagePathWeInterestIn == null ) {
      return null ;      
    }

    try {
      // Uri.fromFile is used on every API level here; an exception leaves imageUri null, so the
      // check below fails.
      imageUri = Uri.fromFile(new File(imagePathWeInterestIn));
    } catch ( Exception e ) {
    }
    
    if ( !isFileUriValid(imageUri) ) {
      // This acts on the instance and static record sets, not on the list passed in.
      _cleanTrace();
      
      Toast.makeText( _activity, _activity.getResources().getString( R.string.error_photo_capture_activity_delegate_device_failure ), Toast.LENGTH_SHORT).show() ;
      
      return null ;
    } else {
      // context must be an Activity because of this cast, although scaleBitmap itself works on
      // _activity.
      Bitmap bigEst = scaleBitmap((Activity)context, imageUri, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
      if ( bigEst == null ) {
        return null ;
      }
      Bitmap rotatedBitmap = ImageUtils.rotateImage(bigEst, imageUri);
      
      // A 200x200 thumbnail is always attempted here, unlike in onResultWorkflow.
      Bitmap thumb = nonDestructiveScale(rotatedBitmap, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT);

      OnePhoto aData = ( thumb != null ) ? new OnePhoto(rotatedBitmap, thumb) : new OnePhoto(rotatedBitmap);

      rotatedBitmap.recycle();
      bigEst.recycle();
      
      if ( thumb != null ) {
        thumb.recycle();
      }
      
      // Deletes every image that is absent from knownRecords, not only the recovered one. The
      // capture is then done with, so the next one takes a fresh cut-off.
      deleteRecoveredPhoto(context, knownRecords, unknownRecords);
      _knownRecords = null;
      
      return new AttachmentData( context, aData );
    }
  }
  
  /**
   * Deletes each listed _ID from the external images table; a null list deletes nothing.
   */
  public void deleteRecoveredPhoto(Context context, ArrayList<String> knownRecords, ArrayList<String> unknownRecords) {

    if ( unknownRecords != null ) {
      ContentResolver cr = context.getContentResolver();
      
      for ( String unknownRecord : unknownRecords ) {
        cr.delete(Media.EXTERNAL_CONTENT_URI, Media._ID + "=" + unknownRecord, null);
      }
    }
  }
	
	/**
	 * The cut-off is taken before the placeholder row is inserted, so the placeholder counts as
	 * new and _cleanTrace deletes it later. The row gets a fixed title, and its Uri is handed to
	 * SystemService. Any exception is swallowed and null is returned.
	 */
	public Intent getCameraCaptureIntent() {
		
		_markCutOff();
		
		Intent intent = null; 
		
		try {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "_cortext_tmp_img_");
			Uri imgUri = _activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			
			intent = SystemService.GetCameraCaptureIntent(_activity, imgUri, CAMERA_CAPTURE);
		} catch (Exception e) {
			_debugMsg("Exception >>>", "... while setting up camera capture Intent: " + e.toString());
		}
		
		return intent;
	}
	
  public Vector<OneService> getServiceOptions( boolean includeExtra ) {
    // Calling this has the side effects of getCameraCaptureIntent: a new cut-off and a new
    // placeholder row.
    return getServiceOptions( getCameraCaptureIntent(), includeExtra );
  }

	/**
	 * Camera services come first, then gallery services; includeExtra is passed only to the
	 * gallery check.
	 */
	public Vector<OneService> getServiceOptions( Intent cameraIntent, boolean includeExtra ) {
		
		Vector<OneService> result = SystemService.CheckService( _activity, cameraIntent );
		Intent galleryIntent = SystemService.GetBrowseGalleryIntent(_activity, ACCESS_GALLERY);

    result.addAll( SystemService.CheckService( _activity, galleryIntent, includeExtra ) );
		
		return result;
	}
	
	/**
	 * From API 24 the Uri is opened as a stream; a failed open makes getInputStream return null,
	 * and the close call then throws, which is caught and reported as false. Before API 24 it
	 * checks that the path exists as a file.
	 */
	private boolean isFileUriValid( Uri fileUri ) {
	  
	  boolean success = true;
	  if ( fileUri != null ) {
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
	      try {
	        InputStream is = getInputStream( _activity, fileUri );
	        is.close();
	      } catch ( Exception e ) {
	        e.printStackTrace();
	        success = false;
	      }
	    } else {
	      success = new File( fileUri.getPath() ).exists() ;
	    }
	  } else {
	    success = false;
	  }
	  
	  return success;
	}
	
	/**
	 * Returns null on any exception; a returned stream must be closed by the caller.
	 */
	public static InputStream getInputStream( Context context, Uri uri ) {

    InputStream is = null;
    
    try {
      is = context.getContentResolver().openInputStream( uri );
    } catch ( Exception e ) {
      Log.d( "getInputStream", "Exception:" + e ) ;
      e.printStackTrace();
      is = null;
    }
    
    return is;
	}

	/**
	 * Uses the default 640x960 bounds.
	 */
	public static Bitmap _sampleBitMapFromUri(Context context, Uri uri) {
	  return _sampleBitMapFromUri(  context, uri, 
                                  PhotoCaptureActivityDelegate.MAX_IMAGE_WIDTH, 
                                  PhotoCaptureActivityDelegate.MAX_IMAGE_HEIGHT ) ;
	}
	
	/**
	 * Decodes only the bounds first, then reopens the stream, because the first decode consumed
	 * it. width_tmp ends up as the longer side and height_tmp as the shorter. The sample size
	 * doubles while both sides exceed twice their bound. Example with 640x960 bounds and a
	 * 4000x3000 image: 3000 > 1920 and 4000 > 1280 give a sample size of 2 and sides of 2000 and
	 * 1500; 1500 is not above 1920, so it decodes at about 2000x1500.
	 */
	public static Bitmap _sampleBitMapFromUri( Context context, 
                                             Uri uri, 
                                             int reqWidth, 
                                             int reqHeight ) {
	  InputStream is = getInputStream( context, uri );
	  
	  Bitmap bitmapResampled = null;
	     
    if ( is != null ) {
  	  //Decode image size
  	  BitmapFactory.Options o = new BitmapFactory.Options();
  	  o.inJustDecodeBounds = true;
  	  BitmapFactory.decodeStream(is, null, o);
	     
  	  int width_tmp = o.outHeight, height_tmp = o.outWidth;

  	  if ( width_tmp > height_tmp ) {
        width_tmp = o.outWidth;
        height_tmp = o.outHeight;
      }
  	     
  	  try {
        is.close();
      } catch ( IOException e ) {
        e.printStackTrace();
      }
  	  is = getInputStream( context, uri );

  	  //Find the correct scale value. It should be the power of 2.
  	  BitmapFactory.Options o2 = new BitmapFactory.Options();
  	  o2.inSampleSize = 1;

      /* scale down by halves until in bounds for another */
      while ( true ) {
        // Stops once either side is no more than twice its bound, so the decoded image stays at
        // least around the bound and nonDestructiveScale does the final fit.
        if ( ( height_tmp > reqHeight * 2 ) && ( width_tmp > reqWidth * 2 ) ) { 
          o2.inSampleSize <<= 1;
          width_tmp >>= 1;
          height_tmp >>= 1;
        } else {
          break;
        }
      }
      
      bitmapResampled = BitmapFactory.decodeStream( is, null, o2 );
      
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

	  return bitmapResampled ;
	}

	/**
	 * After this call the caller must use only the returned bitmap, because src is recycled
	 * whenever a new one was made.
	 */
	public static Bitmap destructiveScale(Bitmap src, int boundX, int boundY) {        // WARNING: recycles argument src if dimensions had to be modified
		
	  Bitmap dest = nonDestructiveScale(src, boundX, boundY);
		
	  if ( dest != src ) {
	    src.recycle();
	  }
		
	  return dest;
	}
	
	/**
	 * The bounds are given portrait-wise and swapped for a landscape source. Example: 2000x1500
	 * with 640x960 becomes bounds 960x640; the width at full height is 2000/1500*640 = 853, which
	 * is below 960, so the result is 853x640. A source that already fits is returned as is, and
	 * callers compare references to detect this.
	 */
	public static Bitmap nonDestructiveScale(Bitmap src, int boundX, int boundY) {

	  float srcW = (float)src.getWidth(),
	        srcH = (float)src.getHeight();

	  if ( srcW > srcH ) {
	    int tmp = boundY;
	    boundY = boundX;
	    boundX = tmp;
	  }
	  
	  if ( srcW > boundX || srcH > boundY ) {
	    float scaledW = boundX;
      float scaledH = boundY;
      int scaledWtmp = (int)(srcW / srcH * scaledH);

      if ( scaledWtmp < scaledW ) {
	      scaledW = (float)scaledWtmp;
      } else {
        scaledH = (int)(srcH / srcW * scaledW);
      }
      
      return Bitmap.createScaledBitmap(src, (int)scaledW, (int)scaledH, true);
	  } 
	  
	  return src;
	}
	
	/**
	 * Empty, so every debug message is discarded.
	 */
	private void _debugMsg(String tag, String message) {
	}

	/**
	 * Called from onResultWorkflow; the photo Uri is null for crop results.
	 */
	public interface PhotoCaptureActivityDelegateListener {
		public void onPhotoReady(OnePhoto photo, Uri photoUri);
	}

	
}
