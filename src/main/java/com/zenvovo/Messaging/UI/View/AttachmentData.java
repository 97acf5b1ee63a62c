/*
 * Wraps one pending message attachment and sorts it by the exact runtime class of its payload into
 * one of four kinds. Preview, send and Bundle saving each switch on that kind. A byte array is
 * decoded to a bitmap at construction. A single callback icon bitmap is decoded once and shared by
 * all instances. The kind is set only when the payload is non-null, so the switching methods need
 * an instance built with data.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;

import java.io.ByteArrayOutputStream;

public class AttachmentData {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Shared by all instances. It is decoded from resources on the first construction with
     * non-null data and reused afterwards, and recycle() never touches it.
     */
    private static Bitmap                 _callbackBmp    = null;
    private Object                        _data           = null;
    private AttachmentDataType            _type           = null;
    private Bitmap                        _fullImageBmp   = null;

    public enum AttachmentDataType {
        PHOTO,
        PHOTO_BYTE,
        ONEPHOTO_OBJ,
        CALLBACK
    }

    public AttachmentData(Bundle inState) {
    }

    public AttachmentData(Context context, final Object data) {
        _data = data;
        if(_data == null) {
            return;
        }

        // Matching uses exact class equality, so a subclass of OneContactPhone or OnePhoto falls
        // through to PHOTO, like any other unrecognised object.
        if(_data.getClass().equals(byte[].class)) {
            _type = AttachmentDataType.PHOTO_BYTE;
            byte [] imageData = (byte[]) _data;
            // Decoding happens here so getAttachmentImage and sendItem can use the bitmap
            // directly; decodeByteArray returns null for undecodable bytes, leaving _fullImageBmp
            // null.
            Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            _fullImageBmp = bmp;
        } else if(_data.getClass().equals(OneContactPhone.class)) {
            _type = AttachmentDataType.CALLBACK;
        } else if(_data.getClass().equals(OnePhoto.class)) {
            _type = AttachmentDataType.ONEPHOTO_OBJ;
        } else {
            _type = AttachmentDataType.PHOTO;
        }

        if (_callbackBmp == null) {
            _callbackBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.action_request_callback_icon);
        }
    }

    public AttachmentDataType getType() { return _type; }
    public Object getData() { return _data; }

    public Object getAttachmentImage() {
        Object ret = null;
        switch(_type) {
            case PHOTO:
                ret = _data;
                break;
            case PHOTO_BYTE:
                ret = _fullImageBmp;
                break;
            case CALLBACK:
                ret = _callbackBmp;
                break;
            case ONEPHOTO_OBJ:
                ret = ((OnePhoto)_data).getThumbNail();
                break;
        }
        return ret;
    }

    public void setFullImageBitmap(Bitmap bmp) { _fullImageBmp = bmp; }
    public Bitmap getFullImageBitmap() {
        return _fullImageBmp;
    }

    /**
     * PHOTO and PHOTO_BYTE both send _fullImageBmp, so a PHOTO attachment is only sent when
     * setFullImageBitmap supplied a bitmap first, because _sendPhoto does nothing for null.
     * ONEPHOTO_OBJ hands the raw object to the model under the same event code 12.
     */
    public void sendItem(Context context, ModelInterface model, String to, Boolean isBroadcast, Boolean isGroupConversation) {
        switch(_type) {
            case PHOTO:
            case PHOTO_BYTE:
                _sendPhoto(context, model, _fullImageBmp, to, isBroadcast, isGroupConversation);
                break;
            case CALLBACK:
                _sendCallback(context, model, (OneContactPhone)_data, to, isBroadcast, isGroupConversation);
                break;
            case ONEPHOTO_OBJ:
                model.sendEvent(12, to, isBroadcast, isGroupConversation, _data);
                break;
        }
    }

    private void _sendPhoto(Context context, ModelInterface model, final Bitmap photo, String to, Boolean isBroadcast, Boolean isGroupConversation) {
        if(photo != null) {
            final ByteArrayOutputStream imageSteam = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 80 whatever format the bitmap came from, and labels
            // the bytes image/jpeg to match.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, imageSteam);

            model.sendEvent(12, to, isBroadcast, isGroupConversation, imageSteam.toByteArray(), "image/jpeg");
        }
    }

    private void _sendCallback(Context context, ModelInterface model, OneContactPhone contact, String to, Boolean isBroadcast, Boolean isGroupConversation) {
        // A null recipient is replaced with an empty string before event 11 is sent with the
        // contact's number and its phone type rendered as text.
        String msg = to;
        if(msg == null) {
            msg = "";
        }
        model.sendEvent(11, msg, isBroadcast, isGroupConversation, contact.getPhoneNumber(), contact.getPhoneType().toString(context));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Stores the enum ordinal, so reordering AttachmentDataType changes the meaning of saved
        // bundles.
        bundle.putInt(KEY_TYPE, _type.ordinal());
        switch(_type) {
            case PHOTO:
                // PHOTO data is expected to be a Uri here, and it is saved in its string form.
                bundle.putString(KEY_DATA, ((Uri)_data).toString());
                break;
            case PHOTO_BYTE:
                bundle.putByteArray(KEY_DATA, (byte[])_data);
                break;
            case CALLBACK:
                bundle.putBundle(KEY_DATA, ((OneContactPhone)_data).toBundle());
                break;
            case ONEPHOTO_OBJ:
                bundle.putByteArray(KEY_DATA, ((OnePhoto)_data).getRawBytes());
                break;
        }
        return bundle;
    }

    public void recycle() {
        if(_fullImageBmp != null && !_fullImageBmp.isRecycled()) {
            _fullImageBmp.recycle();
        }

        // A Bitmap payload ends up typed PHOTO and is recycled alongside _fullImageBmp. The
        // isRecycled checks keep a second recycle() call from recycling them again.
        if(_data != null && _data.getClass().equals(Bitmap.class)) {
            if(!((Bitmap)_data).isRecycled()) {
                ((Bitmap)_data).recycle();
            }
        }

        _data = null;
    }
}
