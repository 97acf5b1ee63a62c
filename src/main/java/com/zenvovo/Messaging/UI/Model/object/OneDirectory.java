/*
 * Wraps a directory model item, reading its display name, domain and logo from the item's
 * attributes, and builds one shared entry that stands for all directories. Logo bytes are decoded
 * into a Bitmap once and cached back on the same item under a private key, so later calls reuse
 * it. createDefaultDirectory must run with a Context before getDefaultDirectory returns anything
 * but null. Both methods share the static AllDirectory and its static default icon.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;

import java.io.ByteArrayOutputStream;

public class OneDirectory extends ModelItemBase
{
    public OneDirectory( PyItemId key )
    {
        super( key );
    }

    public OneDirectory( ModelItemBase siblingItem )
    {
        super( siblingItem );
    }

    public OneDirectory( OneDirectory directory )
    {
        this( (ModelItemBase)directory );
    }

    public String getDisplayName()
    {
        // Falls back to an empty string when the item has no name.
        return (String)get( "Name", "" );
    }

    public String getDisplaySubtitle()
    {
        return null;
    }

    public byte[] getIcon()
    {
        // Returns null when the logo attribute is absent; otherwise the bytes come from the
        // application's byte-array object.
        Object orgLogo = get("Organization_Logo_Native_Image");
        if (orgLogo != null)
        {
            return PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(orgLogo);
        }

        return null;
    }

    private static String DefaultIconBitmap = "Default_Icon_Bitmap";
    public Bitmap getIconBitmap()
    {
        Bitmap bitmap = (Bitmap)get(DefaultIconBitmap);

        // Only a call that finds a non-empty logo decodes and caches it; when the logo is absent
        // or empty nothing is stored, so each later call checks again.
        if (bitmap == null)
        {
            byte[] icon = getIcon();

            if (icon != null && icon.length > 0)
            {
                bitmap = BitmapFactory.decodeByteArray( icon, 0, icon.length);

                put(DefaultIconBitmap, bitmap);
            }
        }

        return bitmap;
    }

    public CharSequence getDomainId()
    {
        return (CharSequence)get( "Domain", DefaultEmptyString );
    }

    public boolean isFilter()
    {
        // Decided by the key alone, not by any attribute.
        return getKey().isDirectoryAllKey();
    }

    private static Object DefaultDirectoryIcon = null;
    private static OneDirectory AllDirectory = null;
    
    public static OneDirectory getDefaultDirectory()
    {
        return AllDirectory;
    }

    public static OneDirectory createDefaultDirectory( Context context )
    {
        // Built once per process; later calls return the same instance and ignore their Context.
        if( AllDirectory == null )
        {
            if (DefaultDirectoryIcon == null)
            {
                // The drawable is re-encoded as PNG at quality 100, so the default icon is held in
                // the same byte-array object form that getIcon reads for a directory logo.
                Bitmap et_bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.directory);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                et_bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

                DefaultDirectoryIcon = PYTHON_MESSAGING_APPLICATION.newByteArrayObject(stream.toByteArray());
            }

            // Values line up by index with the DIRECTORY_all attribute names; any name not matched
            // below stays null.
            Object[] values = new Object[ IPyResource.DIRECTORY_all.length ];
            for( int index = 0; index < IPyResource.DIRECTORY_all.length; index++ )
            {
                if (IPyResource.DIRECTORY_all[index].equals("Organization_Logo_Native_Image") )
                {
                    values[index] = DefaultDirectoryIcon;
                }
                else if( IPyResource.DIRECTORY_all[index].equals("Name") )
                {
                    values[index] = context.getResources().getString(R.string.directories_all);
                }
                else if( IPyResource.DIRECTORY_all[index].equals("Domain") )
                {
                    values[index] = "All";
                }
                else if( IPyResource.DIRECTORY_all[index].equals("Directory_Type") )
                {
                    values[index] = "Directory";
                }
            }
            // The synthetic item gets the key "ALL" and is wrapped through the constructor that
            // takes a sibling item.
            ModelItemBase fakeItem = new ModelItemBase( new PyItemId( "ALL" ) );
            fakeItem.setAttributes( IPyResource.DIRECTORY_all, values );
            AllDirectory = new OneDirectory( fakeItem );
        }
        return AllDirectory;
    }
}
