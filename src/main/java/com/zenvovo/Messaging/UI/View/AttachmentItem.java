/*
 * Row view for one attachment thumbnail with a delete control. It inflates its own layout and
 * caches the image target size from dimension resources. It then shows either a ready bitmap or
 * one loaded from a Uri through MediaUtility.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvovo.Messaging.R;
import com.zenvovo.imprivatalib.utility.MediaUtility;

public class AttachmentItem extends RelativeLayout{
    public static final int ATTACHMENT_IMAGE_ID  = R.id.attachment_item_image;
    public static final int ATTACHMENT_DELETE_ID = R.id.attachment_item_delete;

    private ImageView _attachmentImage             = null;
    private float     _attachmentImageWidth        = 0.0f;
    private float     _attachmentImageHeight       = 0.0f;

    public AttachmentItem(Context context) {
        super(context);
        init();
    }

    public AttachmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentItem(Context context, AttributeSet Attacht, int defStyle) {
        super(context, Attacht, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes a child of this RelativeLayout, so the findViewById lookups
        // here and in setOnDeleteListener search inside it.
        addView(inflater.inflate(R.layout.attachment_item, null));
        _attachmentImage        = (ImageView) findViewById(ATTACHMENT_IMAGE_ID);
        // getDimension returns pixel values for the current display, and setAttachmentImage(Uri)
        // passes them to MediaUtility.getBitMap as width and height.
        _attachmentImageWidth   = getContext().getResources().getDimension(R.dimen.attachment_image_width);
        _attachmentImageHeight  = getContext().getResources().getDimension(R.dimen.attachment_image_height);
    }

    public void setAttachmentImage(Bitmap image) {
        _attachmentImage.setImageBitmap(image);
    }

    public void setAttachmentImage(final Uri imageUri) {
        // A null Uri leaves the previously shown image in place.
        if (imageUri != null) {
            Bitmap image = MediaUtility.getBitMap(getContext(), imageUri, _attachmentImageWidth, _attachmentImageHeight);
            _attachmentImage.setImageBitmap(image);
        }
    }

    public void setOnDeleteListener(Object dataToClick, View.OnClickListener listener) {
        // The data is stored as the delete view's tag so a shared listener can read it back from
        // the clicked view with getTag.
        findViewById(ATTACHMENT_DELETE_ID).setTag(dataToClick);
        findViewById(ATTACHMENT_DELETE_ID).setOnClickListener(listener);
    }

}
