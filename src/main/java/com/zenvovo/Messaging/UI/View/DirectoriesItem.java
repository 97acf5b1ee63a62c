/*
 * Renders one OneDirectory row in a list. There are two row kinds, chosen by the item's isFilter
 * flag. getType maps that flag to an enum ordinal, getView inflates the layout for that ordinal,
 * and setupItem fills in the name, subtitle and icon. Both row kinds are filled by the same code.
 * One directory bitmap is decoded once and shared by all instances as the fallback icon.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;

public class DirectoriesItem extends ListItemBase {
    /**
     * Static, so every instance shares it. It is decoded by the first constructor and used when a
     * directory's icon bytes are null or empty.
     */
    private static Bitmap _global_domain_icon = null;

    private static final int GROUP_ICON_CONTAINER = R.id.directory_item_icon_container;
    private static final int GROUP_ICON = R.id.directory_item_icon;
    private static final int GROUP_NAME = R.id.directory_info_name;
    private static final int GROUP_SUBTITLE = R.id.directory_info_subtitle;

    public enum Types {
        DEFAULT,
        FILTER
    };

    public DirectoriesItem(Context c) {
        super(c);
        
        // The null check keeps later constructions from decoding the resource again.
        if (null == _global_domain_icon) {
            _global_domain_icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.directory);
        }
    }

    @Override
    public View getView(Context context, Object item) {
        OneDirectory item_descriptor = (OneDirectory)item;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout follows getType, so a filter row gets directory_filter and any other row gets
        // directory_item. A view recycled by type therefore always matches its layout.
        return inflater.inflate((Types.FILTER.ordinal() == getType(item_descriptor)) ?  R.layout.directory_filter :  R.layout.directory_item, null);
    }

    @Override
    public void setupItem(View itemView, Object item) {
        OneDirectory item_descriptor = (OneDirectory)item;
        if (Types.FILTER.ordinal() == getType(item_descriptor)) {
            setupFilter(itemView, item);
        }
        else {
            setupDirectory(itemView, item);
        }
    }

    /**
     * Filter rows differ from directory rows only in their layout, so their fields are filled by
     * the same code.
     */
    private void setupFilter(View itemView, Object item) {
        setupDirectory(itemView, item);
    }

    private void setupDirectory(View itemView, Object item) {
        OneDirectory item_descriptor = (OneDirectory)item;
        TextView itemText = (TextView)itemView.findViewById(GROUP_NAME);
        setViewText(itemText, item_descriptor.getDisplayName(), true);
        
        itemText = (TextView)itemView.findViewById(GROUP_SUBTITLE);
        setViewText(itemText, item_descriptor.getDisplaySubtitle(), true);

        //icon
        ImageView contactImageView = (ImageView)itemView.findViewById(GROUP_ICON);
        if (contactImageView != null) {
            byte[] image_source = item_descriptor.getIcon();
            if (null != image_source) {
                // An empty array selects the shared directory bitmap. Otherwise the whole array is
                // decoded, from offset 0 through its full length.
                contactImageView.setImageBitmap(0 == image_source.length ? _global_domain_icon : BitmapFactory.decodeByteArray(image_source, 0, image_source.length));
            }
            else {
                // Setting the bitmap even for a null icon means a reused view never keeps a
                // previous row's picture, although the next step hides it.
                contactImageView.setImageBitmap(_global_domain_icon);
            }
            // Visibility depends only on whether the icon bytes exist: null hides the icon, while
            // empty or non-empty bytes show it. The container is toggled when the layout has one,
            // otherwise the image view itself. INVISIBLE keeps the icon's space in the layout.
            View icon_container = itemView.findViewById(GROUP_ICON_CONTAINER);
            (icon_container != null ? icon_container : contactImageView).setVisibility(image_source != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getType(Object item) {
        OneDirectory item_descriptor = (OneDirectory)item;
        if (item_descriptor.isFilter()) {
            // The ordinal doubles as the adapter view type: FILTER is 1 and DEFAULT is 0. Both
            // stay below the count of 2 that getViewTypeCount reports.
            return Types.FILTER.ordinal();
        }
        return Types.DEFAULT.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return Types.values().length;
    }
}
