/*
 * Shared binder for contact list rows. setupItem() finds the row's child views once, caches them
 * in a ListItemViewTag on the row, and then fills name, avatar, presence and directory data from a
 * OneContact. The populate methods read and write through the _contactViewTag field rather than
 * their view argument. They therefore act on the row last passed to setupItem and must be called
 * after it. Default avatar bitmaps and group subtitle strings are static, loaded once by the first
 * instance and shared. Subclasses supply the layout through getView and can change directory icon
 * visibility through showDirectoryIcon().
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
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public abstract class ContactItemBase extends ListItemBase {

    /**
     * View holder that looks each child view up once per row view, so rebinding a recycled row
     * skips findViewById. Views missing from a subclass's layout are stored as null.
     */
    public class ListItemViewTag {
        public static final int CONTACT_AVAILABILITY_GROUP  = R.id.contact_availability_group;
        public static final int CONTACT_AVAILABILITY        = R.id.contact_presence;
        public static final int CONTACT_AVAILABILITY_DETAIL = R.id.contact_presence_detail;

        public static final int CONTACT_NAME                = R.id.contact_item_name;
        public static final int CONTACT_PHOTO_ICON          = R.id.contact_item_photo;
        public static final int CONTACT_PHOTO_ROOT          = R.id.contact_item_photo_root;
        public static final int CONTACT_PRESENCE            = R.id.contact_item_presence;
        public static final int CONTACT_FEDERATION_NAME     = R.id.contact_item_federation_name;
        public static final int CONTACT_FEDERATION_ICON     = R.id.contact_item_federation_icon;
        public static final int CONTACT_DIRECTORY_NAME      = R.id.contact_item_directory_name;
        public static final int CONTACT_DIRECTORY_ICON      = R.id.contact_item_directory_icon;
        public static final int CONTACT_SUBTITLE1           = R.id.contact_item_subtitle1;
        public static final int CONTACT_SUBTITLE2           = R.id.contact_item_subtitle2;

        public View _contactName = null;
        public View _photoIcon = null;
        public View _photoRoot = null;
        public View _presence = null;
        public View _federationName = null;
        public View _federationIcon = null;
        public View _directoryName = null;
        public View _directoryIcon = null;
        public View _subtitle1 = null;
        public View _subtitle2 = null;
        public View _availabilityGroup = null;
        public View _availabilityDrawable = null;
        public View _availabilityDetails = null;

        public ListItemViewTag(View view) {
            _contactName            = view.findViewById(CONTACT_NAME);
            _photoIcon              = view.findViewById(CONTACT_PHOTO_ICON);
            _photoRoot              = view.findViewById(CONTACT_PHOTO_ROOT);
            _presence               = view.findViewById(CONTACT_PRESENCE);
            _federationName         = view.findViewById(CONTACT_FEDERATION_NAME);
            _federationIcon         = view.findViewById(CONTACT_FEDERATION_ICON);
            _directoryName          = view.findViewById(CONTACT_DIRECTORY_NAME);
            _directoryIcon          = view.findViewById(CONTACT_DIRECTORY_ICON);
            _subtitle1              = view.findViewById(CONTACT_SUBTITLE1);
            _subtitle2              = view.findViewById(CONTACT_SUBTITLE2);
            _availabilityGroup      = view.findViewById(CONTACT_AVAILABILITY_GROUP);
            _availabilityDrawable   = view.findViewById(CONTACT_AVAILABILITY);
            _availabilityDetails    = view.findViewById(CONTACT_AVAILABILITY_DETAIL);
        }
    }

    /**
     * Loaded together on the first construction, guarded by the person avatar being null, then
     * shared by every instance and subclass.
     */
    private static Bitmap _default_avatar_person                    = null;
    private static Bitmap _default_avatar_group                     = null;
    private static Bitmap _default_avatar_group_saved               = null;
    private static Bitmap _default_avatar_group_managed             = null;
    private static Bitmap _default_avatar_group_managed_self        = null;
    private static Bitmap _default_avatar_agent_contact             = null;
    private static Bitmap _global_domain_icon                       = null;

    private static String _subtitleManagedGroup                     = null;
    private static String _subtitleVidManagedGroup                  = null;
    private static String _subtitleSavedGroup                       = null;

    // Tag key under which the view holder is cached on the item view
    private static final int TAG_ID_VIEWS = R.id.list_item_views_contact;

    /**
     * Points at the holder of the row most recently passed to setupItem; the populate and
     * visibility methods below use it.
     */
    protected ListItemViewTag _contactViewTag = null;

    protected LayoutInflater _layoutInflator = null;

    protected boolean _bShowAvatar = true;
    protected boolean _bShowPresence = false;

    public ContactItemBase(Context ctx) {
        super(ctx);
        // Resources come from the first context only; later instances reuse these bitmaps and
        // strings even if their context differs.
        if (_default_avatar_person == null) {
            _default_avatar_person                 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default);
            _default_avatar_group                  = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_group);
            _default_avatar_group_saved            = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_group_saved);
            _default_avatar_group_managed          = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_group_managed);
            _default_avatar_group_managed_self     = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_group_managed_self);
            _default_avatar_agent_contact          = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_api_agent);
            _global_domain_icon                    = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.directory);

            _subtitleManagedGroup                  = ctx.getString(R.string.contact_subtitle_managed_group);
            _subtitleVidManagedGroup               = ctx.getString(R.string.contact_subtitle_vid_managed_group);
            _subtitleSavedGroup                    = ctx.getString(R.string.contact_subtitle_saved_group);
        }

        _layoutInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any avatar type without its own case here falls through to the person avatar.
     */
    private Bitmap _getDefaultAvatar(IOneContact.DefaultAvatarType defaultAvatarType) {
        switch (defaultAvatarType) {
            case DEFAULT_AVATAR_GROUP:
                return _default_avatar_group;
            case DEFAULT_AVATAR_GROUP_SAVED:
                return _default_avatar_group_saved;
            case DEFAULT_AVATAR_GROUP_MANAGED:
                return _default_avatar_group_managed;
            case DEFAULT_AVATAR_GROUP_MANAGED_SELF:
                return _default_avatar_group_managed_self;
            case DEFAULT_AVATAR_AGENT_CONTACT:
                return _default_avatar_agent_contact;
            case GLOBAL_DOMAIN_ICON:
                return _global_domain_icon;
            default:
                return _default_avatar_person;
        }
    }

    public void setShowAvatar(boolean show){
        _bShowAvatar = show;
    }

    public void setShowPresence(boolean show){
        _bShowPresence = show;
    }

    @Override
    public void setupItem(View view, Object item) {
        super.setupItem(view, item);

        // When checkForNull reports true, nothing else is bound and no holder is cached.
        if(checkForNull(view, item)) {
            return;
        }

        // Reuses the holder cached on a recycled row, or builds and caches one on first use. This
        // must run before the populate calls, which read _contactViewTag.
        if((_contactViewTag = (ListItemViewTag)view.getTag(TAG_ID_VIEWS)) == null) {
            _contactViewTag = new ListItemViewTag(view);
            view.setTag(TAG_ID_VIEWS, _contactViewTag);
        }

        OneContact contact = (OneContact)item;
        populateContactName(view, contact);

        if(_bShowAvatar) {
            populateAvatarIconWithView(_contactViewTag._photoIcon, contact);
        } else {
            // When avatars are off, the whole photo container is hidden, not just the icon.
            setViewVisible(_contactViewTag._photoRoot, false);
        }

        if(_bShowPresence) {
            populatePresenceWithView(_contactViewTag._presence, contact);
        } else {
            setViewVisible(_contactViewTag._presence, false);
        }

        // The directory icon shows only when showDirectoryIcon() allows it and the contact has
        // domain icon bytes; the directory name follows showDirectoryIcon() alone.
        boolean showDirectory = populateDirectoryData(view, contact);

        setDirectoryVisible(view, showDirectoryIcon(), showDirectory);
    }

    public void setFederationVisible(View view, boolean visible, boolean isFederated) {
        setViewVisible(_contactViewTag._federationName, visible);
        setViewVisible(_contactViewTag._federationIcon, visible && isFederated);
    }

    public void setDirectoryVisible(View view, boolean visible, boolean isMultiDomain) {
        setViewVisible(_contactViewTag._directoryName, visible);
        // The icon needs both flags: visible true with isMultiDomain false shows the name and
        // hides the icon.
        setViewVisible(_contactViewTag._directoryIcon, visible && isMultiDomain);
    }

    public void populateContactName(View view, OneContact contact) {
        if(checkForNull(view, contact)) {
            return;
        }

        setViewTextHighlight((TextView) _contactViewTag._contactName, contact.getDisplayName(), contact.getFilterValue());
    }

    /**
     * Shows the domain name, sets subtitle1 to the removed-from-conversation string and sets
     * subtitle2 to null in place of role and specialty.
     */
    public void setContactRemovedFromConversation(View view, OneContact contact){
        if(checkForNull(view, contact)) {
            return;
        }

        setViewText((TextView)_contactViewTag._directoryName, contact.getDomainName());
        setViewText((TextView)_contactViewTag._subtitle1, view.getContext().getString(R.string.group_info_removed_from_conversation));
        setViewText((TextView)_contactViewTag._subtitle2, null);
    }

    public void populateAvatarIconWithView(View view, OneContact contact) {
        if(checkForNull(view, contact)) {
            return;
        }

        ImageView iconView = (ImageView) view;
        // just ignore
        if (iconView == null){
            return;
        }

        // Order of choice: the type's default avatar when there are no icon bytes; the person
        // avatar if that lookup gives null; otherwise the decoded bytes, or the person avatar
        // again if decoding returns null or throws.
        Bitmap iconBmp = null;

        byte[] icon = contact.getIcon();
        if (icon == null) {
            iconBmp = _getDefaultAvatar(contact.getDefaultIcon());
        }

        if (iconBmp == null) { // still nothing?
            iconBmp = _default_avatar_person;

            if (icon != null) {             // fall back to the default icon if the bytes can't be decoded
                try {
                    iconBmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    if (iconBmp == null) iconBmp = _default_avatar_person;
                } catch (Exception e) {
                    iconBmp = _default_avatar_person;
                }
            }
        }

        iconView.setImageBitmap(iconBmp);
    }

    public void populatePresenceWithView(View view, OneContact contact) {
        if(checkForNull(view, contact)) {
            return;
        }

        // Hidden when availability is UNKNOWN or the contact has no drawable for it; otherwise the
        // drawable is fetched a second time for display.
        if(IOneContact.Availability.UNKNOWN.equals(contact.getAvailability())
                || contact.getAvailabilityDrawable(view.getContext()) == null) {
            setViewVisible(view, false);
        } else {
            setViewVisible(view, true);
            ((ImageView) view).setImageDrawable(contact.getAvailabilityDrawable(view.getContext()));
        }
    }

    public boolean populateDirectoryData(View view, OneContact contact) {
        if(checkForNull(view, contact)) {
            return false;
        }

        // Returns true whenever the contact has domain icon bytes, even an empty array, which
        // shows the shared directory icon. With no bytes, the ImageView keeps its previous bitmap,
        // but setupItem then hides it because false is returned.
        boolean multiDomain = false;
        setViewText((TextView) _contactViewTag._directoryName, contact.getDomainName());
        ImageView iconView = (ImageView) _contactViewTag._directoryIcon;
        if (iconView != null) {
            byte[] icon = contact.getDomainIcon();
            Bitmap iconBmp;

            if (icon != null) {
                multiDomain = true;
                if (icon.length == 0) {
                    iconBmp = _global_domain_icon;
                } else {
                    // decodeByteArray returns null for undecodable bytes, and that null is passed
                    // on to the view as is.
                    iconBmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                }

                iconView.setImageBitmap(iconBmp);
            }
        }

        return multiDomain;
    }

    public boolean populateFederationData(View view, OneContact contact) {
        if(checkForNull(view, contact)) {
            return false;
        }

        // Only the federation label is set; the method returns false in every case.
        setViewText((TextView)_contactViewTag._federationName, ModelInterfaceSystem.getFederationName());

        return false;
    }

    public void populateSubtitle(View view, OneContact contact, boolean enableSearchHighlight) {
        if(checkForNull(view, contact)) {
            return;
        }

        String subtitleString;
        CharSequence subtitle1 = contact.getRole();
        CharSequence subtitle2 = contact.getSpecialty();
        String highlightText = contact.getFilterValue();

        TextView subtitleText1 = (TextView) _contactViewTag._subtitle1;
        TextView subtitleText2 = (TextView) _contactViewTag._subtitle2;

        // With highlighting, role and specialty go to separate lines. Without it, they are joined
        // into the first line and the second is set to null. For example, role "Nurse" and
        // specialty "Cardiology" give "Nurse, Cardiology", an empty role gives "Cardiology", and
        // both empty give null.
        if(enableSearchHighlight) {
            setViewTextHighlight(subtitleText1, subtitle1, highlightText);
            setViewTextHighlight(subtitleText2, subtitle2, highlightText);
        } else {
            if(subtitle1 != null && subtitle1.length() > 0) {
                subtitleString = subtitle1.toString();
                if(subtitle2 != null && subtitle2.length() > 0) {
                    subtitleString += ", " + subtitle2.toString();
                }
            } else if (subtitle2 != null && subtitle2.length() > 0) {
                subtitleString = subtitle2.toString();
            } else {
                subtitleString = null;
            }
            setViewTextHighlight(subtitleText1, subtitleString, highlightText);
            setViewText(subtitleText2, null);
        }
    }

    public void populateGroupSubtitle(View view, OneContact contact){
        if(checkForNull(view, contact)) {
            return;
        }

        // Managed takes precedence over saved; a contact that is neither keeps whatever subtitle1
        // already holds.
        if(contact.isManagedGroup()) {
            setViewText((TextView)_contactViewTag._subtitle1, _subtitleManagedGroup);
        } else if(contact.isSavedGroup()){
            setViewText((TextView) _contactViewTag._subtitle1, _subtitleSavedGroup);
        }
    }

    /**
     * Only DND and BUSY bring up the availability group; every other value, including null,
     * returns false.
     */
    protected boolean showAvailability(IOneContact.Availability availability) {
        return IOneContact.Availability.DND == availability
                || IOneContact.Availability.BUSY == availability;
    }

    public void populateContactAvailability(View view, OneContact contact) {

        if(checkForNull(view, contact)) {
            return;
        }

        boolean showAvailability = showAvailability(contact.getAvailability());

        // GONE rather than INVISIBLE means the hidden group takes no space. Its icon and text are
        // only updated when shown, so a hidden group may keep an earlier row's values.
        _contactViewTag._availabilityGroup.setVisibility(showAvailability ? View.VISIBLE : View.GONE);

        if(showAvailability) {
            ((ImageView)_contactViewTag._availabilityDrawable).setImageDrawable(contact.getAvailabilityDrawable(_context));
            ((TextView) _contactViewTag._availabilityDetails).setText(contact.getDisplayAvailabilityDetail(_context));
        }
    }

    /**
     * Hook for subclasses. The base always allows the directory icon, leaving the decision to
     * whether the contact has domain icon bytes.
     */
    protected boolean showDirectoryIcon() { return true; }
}
