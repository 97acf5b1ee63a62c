package com.zenvovo.imprivatalib.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtility {

	public static Bitmap getBitMap( Context context, Uri imageUri, float targetWidth, float targetHeight ) {
		Bitmap imagebitmap = null;
		InputStream fromStream = getInputStream(context, imageUri);

		if( fromStream != null ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // don't allocate the Bitmap, we're
												// just measuring for now
			options.inPurgeable = true;  // Tell Bitmap it can swap out encoded bitmap out
											// of the native heap if it desires
			options.inSampleSize = 1;  	// 1 to be a full-resolution (not a sub-sampled)

			BitmapFactory.decodeStream(fromStream, null, options);
			int origWidth = options.outWidth;
			int origHeight = options.outHeight;

			// Double the sample size while the image still meets twice the target size.
			while( meetsTargetSize( origWidth, origHeight, 2 * targetWidth, 2 * targetHeight  ) ) {
				options.inSampleSize *= 2;  //Keeps the sample size a power of 2
				origWidth = origWidth >> 1;
				origHeight = origHeight >> 1;
			}

			closeInputStream(fromStream);
			fromStream = getInputStream(context, imageUri);

			options.inJustDecodeBounds = false;  //Now allocate the Bitmap based on the size.
			imagebitmap = BitmapFactory.decodeStream(fromStream, null, options);	

			closeInputStream(fromStream);
		}
		return imagebitmap;
	}

	private static InputStream getInputStream( Context context, Uri imageUri ) {
		InputStream fromStream = null;
		try {
			fromStream = context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fromStream;
	}

	private static void closeInputStream( InputStream fromStream ) {
		try {
			fromStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean meetsTargetSize( int origWidth, int origHeight, float targetWidth, float targetHeight ) {
		
		if( targetWidth == 0 && targetHeight == 0 )
			return true;
		
		if( targetWidth > 0 && origWidth >= targetWidth )  // If one dimension large enough, that's all we 
			return true;  									// need to meet target size.
		
		if( targetHeight > 0 && origHeight >= targetHeight )
			return true;
		return false;
	}
}
