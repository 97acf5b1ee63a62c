/*
 * Binds a OneContact to the full contact row. getView inflates the contact_item layout, and
 * setupItem fills the inherited fields plus a subtitle. Two extra methods split the same row into
 * two parts, each following the inherited show-avatar and show-presence flags. The photo part
 * shows avatar and presence; the details part shows name, subtitle, federation, directory and
 * presence. Both parts create the shared _contactViewTag lazily before populating, so either may
 * be called first.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class ContactItemInfo extends ContactItemBase
{
    public ContactItemInfo(Context context)
    {
        super(context);
    }

    @Override
    public View getView(Context serviceContext, Object item)
    {
        ViewGroup layout = (ViewGroup) _layoutInflator.inflate(R.layout.contact_item, null);
        return layout;
    }

    @Override
    public void setupItem(View view, Object item)
    {
        super.setupItem(view, item);
        // Passes true for bPresence; ContactItemMin passes false for the same call in its compact
        // row.
        populateSubtitle(view, (OneContact) item, true);
    }

    public void setupContactPhotoFragment(View view, OneContact oneContact)
    {
        // The tag is built only once, from whichever view arrives first, and later calls with
        // other views keep that first tag.
        if (_contactViewTag == null)
        {
            _contactViewTag = new ListItemViewTag(view);
        }
        if (_bShowAvatar)
        {
            View contactPhoto = view.findViewById(R.id.contact_item_photo);
            populateAvatarIconWithView(contactPhoto, oneContact);
        }
        else
        {
            // With avatars off, the whole photo base container is hidden rather than only the
            // photo view.
            View contactPhotoBase = view.findViewById(R.id.contact_item_photo_base);
            setViewVisible(contactPhotoBase, false);
        }
        if (_bShowPresence)
        {
            View contactPresence = view.findViewById(R.id.contact_item_presence);
            populatePresenceWithView(contactPresence, oneContact);
        }
        else
        {
            View contactPresence = (View) view.findViewById(R.id.contact_item_presence);
            setViewVisible(contactPresence, false);
        }
    }

    public void setupContactDetailsFragment(View view, OneContact oneContact)
    {
        if (_contactViewTag == null)
        {
            _contactViewTag = new ListItemViewTag(view);
        }
        populateContactName(view, oneContact);
        populateSubtitle(view, oneContact, true);
        boolean hasFederation = populateFederationData(view, oneContact);
        // The federation area depends on two flags: the system-wide federated setting and whether
        // this contact returned federation data.
        setFederationVisible(view, ModelInterfaceSystem.isFederated(), hasFederation);
        boolean hasDirectory = populateDirectoryData(view, oneContact);
        // The directory area follows the same two-flag pattern, combining showDirectoryIcon with
        // whether directory data was populated.
        setDirectoryVisible(view, showDirectoryIcon(), hasDirectory);
        if (_bShowPresence)
        {
            View contactPresence = view.findViewById(R.id.contact_item_presence);
            populatePresenceWithView(contactPresence, oneContact);
        }
        else
        {
            View contactPresence = (View) view.findViewById(R.id.contact_item_presence);
            setViewVisible(contactPresence, false);
        }
    }
}
