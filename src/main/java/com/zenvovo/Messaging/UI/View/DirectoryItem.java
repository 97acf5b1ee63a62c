/*
 * Renders a directory list whose rows are OneContact items of four kinds. Contact-info and
 * group-info rows are handed to one shared ContactItemDirectory, which both creates and fills
 * their views. Filter and group-directory rows inflate their own layouts and are filled here with
 * a name, subtitle and icon. getType folds the four kinds into three view types, so the two
 * delegated kinds share one type. The shared delegate and the fallback bitmap are static and are
 * created together by the first constructor.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class DirectoryItem extends ListItemBase {
    private static Bitmap _global_domain_icon = null;
    /**
     * Static delegate shared by every instance. It creates and populates the views for both
     * delegated row kinds.
     */
    private static ContactItemDirectory _contactItem;

    private static final int GROUP_ICON_CONTAINER = R.id.directory_item_icon_container;
    private static final int GROUP_ICON = R.id.directory_item_icon;
    private static final int GROUP_NAME = R.id.directory_info_name;
    private static final int GROUP_SUBTITLE = R.id.directory_info_subtitle;

    public enum DIRECTORY_TYPE {
        DEFAULT,
        FILTER,
        DIRECTORY
    };

    public DirectoryItem(Context c) {
        super(c);

        // Lazy Init
        // -------------------------
        if (null == _contactItem) {
            // Both statics are set inside a single check on _contactItem, so the bitmap is decoded
            // only once, together with the delegate.
            _contactItem = new ContactItemDirectory(c);
            _global_domain_icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.directory);
        }
    }

    @Override
    public View getView(Context context, Object item) {
        View list_item = null;
        int type = 0;

        OneContact item_descriptor = (OneContact)item;
        switch (item_descriptor.getType()) {
            case CONTACT_INFO_TYPE:
                // The delegate builds this view, so setupItem must route the same kind back to the
                // delegate to fill it.
                list_item = _contactItem.getView(context, item);
                
                return list_item;
            case CONTACT_FILTER_TYPE:
                type = R.layout.directory_filter;
                break;
            case CONTACT_GROUP_DIR_TYPE:
                type = R.layout.directory_item;
                break;
            case CONTACT_GROUP_INFO_TYPE:
                list_item = _contactItem.getView(context, item);
                return list_item;
        }
        // Only filter and group-directory rows reach this inflate, using the layout chosen in the
        // switch above.
        list_item = _layoutInflator.inflate(type, null);
        return list_item;
    }

    @Override
    public void setupItem(View itemView, Object item) {
        OneContact item_descriptor = (OneContact)item;
        switch (item_descriptor.getType()) {
            case CONTACT_INFO_TYPE:
                setupContact(itemView, item);
                break;
            case CONTACT_FILTER_TYPE:
                setupFilter(itemView, item);
                break;
            case CONTACT_GROUP_DIR_TYPE:
                setupMainGroup(itemView, item);
                break;
            case CONTACT_GROUP_INFO_TYPE:
                setupContact(itemView, item);
                break;
        }
    }

    private void setupFilter(View itemView, Object item) {
        setupMainGroup(itemView, item);
    }

    private void setupMainGroup(View itemView, Object item) {
        OneContact item_descriptor = (OneContact)item;
        TextView itemText = (TextView)itemView.findViewById(GROUP_NAME);
        setViewText(itemText, item_descriptor.getDisplayName(), true);
        
        itemText = (TextView)itemView.findViewById(GROUP_SUBTITLE);
        setViewText(itemText, item_descriptor.getDisplaySubtitle(), true);


        //icon
        ImageView contactImageView = (ImageView)itemView.findViewById(GROUP_ICON);
        if (contactImageView != null) {
            byte[] image_source = item_descriptor.getIcon();
            
            // If no icon, fall back to the domain icon
            if (null == image_source) {
                image_source = item_descriptor.getDomainIcon();
            }
            
            // When both the icon and the domain icon are null, the bitmap is left unchanged and
            // the step below hides it instead. An empty array gets the shared directory bitmap;
            // any other array is decoded in full.
            if (null != image_source) {
                contactImageView.setImageBitmap(0 == image_source.length ? _global_domain_icon : BitmapFactory.decodeByteArray(image_source, 0, image_source.length));
            }
            // Visibility turns only on whether icon bytes were found after the fallback. The
            // container is toggled if the layout has one, otherwise the image view itself.
            View icon_container = itemView.findViewById(GROUP_ICON_CONTAINER);
            (icon_container != null ? icon_container : contactImageView).setVisibility(image_source != null ? View.VISIBLE : View.INVISIBLE);
            
        }
    }
    
    private void setupContact(View itemView, Object item) {
        _contactItem.setupItem(itemView, item);
    }

    /**
     * No activated styling is applied to any row kind.
     */
    @Override
    public void setActivated(View itemView, Object item, boolean bActivated) {
    }

    @Override
    public int getType(Object item) {
        OneContact item_descriptor = (OneContact)item;
        // Contact-info and group-info map to DEFAULT (0), filter maps to 1 and group directory to
        // 2, matching the three values getViewTypeCount reports. Because the two delegated kinds
        // share DEFAULT, a view the delegate made for one of them can be reused for the other.
        switch (item_descriptor.getType()) {
            case CONTACT_INFO_TYPE:
                return DIRECTORY_TYPE.DEFAULT.ordinal();
            case CONTACT_FILTER_TYPE: 
                return DIRECTORY_TYPE.FILTER.ordinal();
            case CONTACT_GROUP_DIR_TYPE:
                return DIRECTORY_TYPE.DIRECTORY.ordinal(); 
            case CONTACT_GROUP_INFO_TYPE:
                return DIRECTORY_TYPE.DEFAULT.ordinal();
        }
        // Reached only for a kind outside the four handled above.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return DIRECTORY_TYPE.values().length;
    }
}
