/*
 * Holds a photo as JPEG bytes plus optional thumbnail bytes, either compressing Bitmaps at quality
 * 80 or taking byte arrays as given. Every constructor sets the MIME type to "image/jpeg",
 * whatever bytes are passed in. The thumbnail accessors fall back to the full image whenever no
 * thumbnail is stored.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class OnePhoto{
	
	static String MIME_JPEG = "image/jpeg";
	
	private String _type;
	private byte[] _raw;
	private byte[] _thumb;

	public OnePhoto(Bitmap fullelseThumb){
		_type = MIME_JPEG;
		_toRawData(fullelseThumb);
		_thumb = null;
	}
	public OnePhoto(Bitmap fullMate, Bitmap thumbMate){
		_type = MIME_JPEG;
		_toRawData(fullMate);
		_toThumbData(thumbMate);
	}
	public OnePhoto(byte[] rawData) {
		_type = MIME_JPEG;
		_raw = rawData;
	}
	public OnePhoto(byte[] rawData, byte[] thumbData) {
		_type = MIME_JPEG;
		_raw = rawData;
		_thumb = thumbData;		
	}
	
	private void _toRawData(Bitmap bypassThumb){
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 80 on JPEG's 0 to 100 scale.
		bypassThumb.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		_raw = stream.toByteArray();
		_type = MIME_JPEG;
	}
	
	private void _toThumbData(Bitmap produce){
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		produce.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		_thumb = stream.toByteArray();
	}
	
	public byte[] getRawBytes(){
		return _raw;
	}
	
	public byte[] getPhotoForSend(){
		return _raw;
	}
	
	public byte[] getThumbSizeForSend(){
		// Without a thumbnail, the full image bytes are sent instead.
		return _thumb!=null ? _thumb : _raw;
	}

	public String getMimeType(){
		return _type;
	}
	
	public Bitmap getFullSizeBitmap(){
		// Decodes on every call; BitmapFactory returns null if the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(_raw, 0, _raw.length);
	}
	
	public Bitmap getThumbNail(){
		if (_thumb!=null)
			return BitmapFactory.decodeByteArray(_thumb, 0, _thumb.length);
		else
			return getFullSizeBitmap();
	}
}
