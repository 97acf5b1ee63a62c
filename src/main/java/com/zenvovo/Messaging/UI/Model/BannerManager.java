/*
 * Fills a banner view with either a fixed text line or cards for tracked contacts whose
 * availability needs attention, such as busy or do-not-disturb. The concrete banners build their
 * views from their constructors, and that must happen before tracking starts, because the
 * tracked-contact map is created there. Dynamic banners keep a map from contact id to a sortable
 * store wrapper and subscribe to each store. Every data change rebuilds the whole card model
 * through _refreshModel. A control strip and its gesture listeners slide the details panel open or
 * closed, and requests that arrive mid-animation are queued so only the latest one is replayed.
 */
package com.zenvovo.Messaging.UI.Model;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.ShowContactList;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Utils.ViewEffects;
import com.zenvovo.Messaging.UI.View.GroupContactItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the context, the root view and the store key; every hook here is a no-op, so FixedText
 * only overrides view creation while Dynamic overrides tracking, and visibility defaults to true.
 */
public abstract class BannerManager {

    protected View _root;
    protected Context _context;
    protected String _contactInfoStoreKey;

    /**
     * Private no-arg constructor forces subclasses through the three-argument constructor.
     */
    private BannerManager() {}

    public boolean isBannerVisible() {
        return true;
    }

    /**
     * contactInfoStoreKey is passed to ContactInfoStore.Get with each tracked id; FixedText passes
     * null because it tracks nothing.
     */
    public BannerManager(Context context, View banner_root, String contactInfoStoreKey) {
        _context = context;
        _root = banner_root;
        _contactInfoStoreKey = contactInfoStoreKey;
    }

    /**
     * Builds the banner content inside rootView; the base does nothing and the concrete subclasses
     * call it from their constructors.
     */
    public void onCreateView(View rootView) {
    }

    /**
     * Tracking hooks are empty here; Dynamic overrides them to watch contact stores.
     */
    public void startTrack(String contactId) {

    }

    public void startTrack(Iterable<String> contactActivities) {

    }

    public void stopTrack(String contactId) {

    }

    public void stopTrack() {

    }

    /**
     * Dynamic uses this to collapse an open details panel.
     */
    public void minimalMode() {
    }

    /**
     * Collapsible banner: a control strip toggles a details panel by tap or vertical drag, and
     * each tracked store notifies this object so the subclass can rebuild its cards.
     */
    static abstract class Dynamic extends BannerManager implements ContextStoreBase.OnDataChangedListener {
        protected View _bannerControl, _banner_close, _banner_open;
        protected View _bannerDetails;
        protected TextView _banner_open_label;
        /**
         * Created in onCreateView, so calling startTrack before the view is built hits a null map
         * and throws NullPointerException.
         */
        protected Map<String, ContactInfoStore.Sortable> _managedContacts;

        public Dynamic(Context context, View root, String contactInfoStoreKey) {
            super(context, root, contactInfoStoreKey);
        }

        @Override
        public void onCreateView(View banner_root) {
            super.onCreateView(banner_root);
            // Inflated without a parent, then made the only child of banner_root after that view
            // is cleared.
            View layout = LayoutInflater.from(_context).inflate(R.layout.contact_availability_banner, null);

            _bannerControl = layout.findViewById(R.id.banner_control_Group);

            _banner_close = _bannerControl.findViewById(R.id.banner_control_close);
            _banner_open = _bannerControl.findViewById(R.id.banner_control_open);
            _banner_open_label = (TextView) _bannerControl.findViewById(R.id.banner_control_open_label);

            _bannerDetails = layout.findViewById(R.id.banner_detail_group);

            // The details detector only closes on an upward drag; the control detector handles
            // taps and drags in both directions.
            _gestureDetector = new GestureDetector(_context, new BannerGestureListener());
            _ctrlGestureDetector = new GestureDetector(_context, new OpenGestureListener());

            ViewGroup banner_root_group  = (ViewGroup) banner_root;
            // Clearing first keeps repeated onCreateView calls from stacking layouts.
            banner_root_group.removeAllViews();
            banner_root_group.addView(layout);

            _bannerControl.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return _ctrlGestureDetector.onTouchEvent(event);
                }
            });

            _bannerDetails.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return _gestureDetector.onTouchEvent(event);
                }
            });

            // LinkedHashMap keeps insertion order, which Overflow relies on when it scans the
            // values from the last one back.
            _managedContacts = new LinkedHashMap<String, ContactInfoStore.Sortable>();
        }

        /**
         * Reads the current state from the close icon (visible means open), requests the opposite
         * and returns the new state.
         */
        private boolean _toogleOptionState() {
            boolean wasOpen = _banner_close.getVisibility() == View.VISIBLE;
            _openOption(!wasOpen);
            return !wasOpen;
        }
        /**
         * Blocked while a slide animation runs; the pending field holds only the latest request
         * made meanwhile (null means none), so several calls during one animation collapse into a
         * single replay.
         */
        private boolean _openOptionCmdBlocked = false;
        private Boolean _pendingOpenOptionCmds = null;
        /**
         * Example: open(true) starts the slide, then close and open arrive during it; only
         * open(true) is replayed when the first slide ends, after the icons are swapped and the
         * block is cleared.
         */
        protected synchronized void _openOption(final boolean bOpen) {
            if (_openOptionCmdBlocked) {
                _pendingOpenOptionCmds = bOpen;
                return;
            }

            _openOptionCmdBlocked = true;

            new ViewEffects.VerticalSlider(_bannerDetails).animate(bOpen, new Runnable() {
                synchronized public void run() {
                    _banner_close.setVisibility(bOpen ? View.VISIBLE : View.GONE);
                    _banner_open.setVisibility(!bOpen ? View.VISIBLE : View.GONE);
                    _openOptionCmdBlocked = false;
                    if (_pendingOpenOptionCmds != null) {
                        boolean bOption = _pendingOpenOptionCmds;
                        _pendingOpenOptionCmds = null;
                        _openOption(bOption);
                    }
                }
            });
        }

        /**
         * onDown returns true so the detector keeps receiving the rest of the gesture.
         */
        private class OpenGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The close icon shows while open, so a tap opens when it is hidden and closes
                // when it is shown.
                _openOption(_banner_close.getVisibility() != View.VISIBLE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignores small scroll steps: with a 300 px details panel, one step must move more
                // than 30 px; distanceY is positive when the finger moves up.
                if (Math.abs(distanceY) > _bannerDetails.getHeight() / 10.0) {
                    boolean bScrollingDown = distanceY > 0;
                    boolean bOpened = _banner_close.getVisibility() == View.VISIBLE;

                    // Only a drag that changes the state acts: moving up while open closes, and
                    // moving down while closed opens.
                    if (bScrollingDown == bOpened)
                        _openOption(distanceY < 0);
                }
                return true;
            }
        }

        protected GestureDetector _gestureDetector;
        protected GestureDetector _ctrlGestureDetector;
        /**
         * Listener for the details panel; it never opens, and it closes on an upward step larger
         * than a tenth of the panel height.
         */
        private class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //distanceY > 0 = Scroll up
                if (distanceY > _bannerDetails.getHeight() / 10.0)
                    _openOption(false);
                return true;
            }
        }

        @Override
        public void startTrack(String contactId) {
            _startTrack(contactId, false);
        }

        /**
         * Each id is registered once and duplicates are ignored; the store is wrapped for sorting
         * and subscribed, and a mass load skips the refresh so a batch refreshes only once.
         */
        private void _startTrack(String contactId, boolean bMassLoad) {
            if (!_managedContacts.containsKey(contactId)) {
                ContactInfoStore store = ContactInfoStore.Get(contactId.toString(), _contactInfoStoreKey);
                _managedContacts.put(contactId.toString(), new ContactInfoStore.AvailabilityContactInfoSortable(store));
                store.addOnDataChangedListener(this);
                if (!bMassLoad)
                    _refreshModel();
            }
        }

        @Override
        public void startTrack(Iterable<String> contactIdList) {
            // Refreshes once after the loop, even when the list is empty or every id was already
            // tracked.
            for (String contactId : contactIdList)
                _startTrack(contactId, true);
            _refreshModel();
        }

        /**
         * Subclasses rebuild their cards from _managedContacts here; it runs after tracking
         * changes and on every store change.
         */
        protected abstract void _refreshModel();

        /**
         * Default filter for the sorted lists: group contacts are left out.
         */
        protected boolean _inclusionCheck(OneContact contact) {
            return !contact.isGroup();
        }

        protected abstract boolean hasCard();
        /**
         * Hides the whole banner root when the subclass has no card.
         */
        protected void enableBannerIfNeeded() {
            _root.setVisibility(hasCard() ? View.VISIBLE : View.GONE);
        }

        /**
         * Keeps entries that pass _inclusionCheck, then Arrays.sort orders them by their natural
         * ordering, so the wrappers must be Comparable; empty input gives an empty array.
         */
        protected Object[] getSortedFilteredContactInfo(Collection<ContactInfoStore.Sortable> vals) {
            List<ContactInfoStore.Sortable> sortedList = new ArrayList<ContactInfoStore.Sortable>();

            for (ContactInfoStore.Sortable info : vals) {
                if (_inclusionCheck(info.get().getContact()))
                    sortedList.add(info);
            }

            Object[] sortedArray =  sortedList.toArray();
            Arrays.sort(sortedArray);
            return sortedArray;
        }

        @Override
        public void stopTrack() {
            super.stopTrack();
            // Stops listening to the tracked stores and clears the map; subclasses reset their own
            // derived lists after calling this.
            for (ContactInfoStore.Sortable tracked : _managedContacts.values())
                tracked.get().removeOnDataChangedListener(this);
            _managedContacts.clear();
        }

        @Override
        public boolean isBannerVisible() {
            // Visibility follows whether the subclass currently has a card.
            return hasCard();
        }

        @Override
        public void minimalMode() {
            // Collapses only when the details are visible; the toggle itself decides direction
            // from the close icon.
            if (_bannerDetails.getVisibility() == View.VISIBLE)
                _toogleOptionState();
        }

        @Override
        public void onDataChangedListener(Object sender) {
            // Any store change rebuilds the full model, not just the contact that changed.
            _refreshModel();
        }
    }

    /**
     * Shows one card for a busy or do-not-disturb contact and lists all tracked non-group
     * contacts; the overflow button appears when the list holds more than one entry and opens
     * ShowContactList.
     */
    static class Overflow extends Dynamic {
        View _rootCard, _overflowButton;

        ContactInfoStore _contactInfo = null;
        ArrayList<ContactInfoStore> _arrayList;
        UsersAdapter        _contactAdapter;
        /**
         * Builds the view right away so the instance is ready for startTrack.
         */
        public Overflow(Context context, View banner_root, String contactInfoStoreKey) {
            super(context, banner_root, contactInfoStoreKey);
            //Initiate the view
            onCreateView(banner_root);
        }

        @Override
        public void onCreateView(View banner_root) {
            super.onCreateView(banner_root);
            _rootCard       = LayoutInflater.from(_context).inflate(R.layout.contact_availability_card_overflow, null);
            _overflowButton = _rootCard.findViewById(R.id.overflow_button);
            //Create the array to feed our adapter
            _arrayList      = new ArrayList<>();
            // The adapter wraps _arrayList itself, so _refreshModel edits that list in place and
            // then notifies.
            _contactAdapter = new UsersAdapter(_context, _arrayList);

            _overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_context, ShowContactList.class);
                    // The adapter is passed to the new activity through a static field set just
                    // before it starts.
                    ShowContactList.contactListAdapter = _contactAdapter;
                    _context.startActivity(intent);
                }
            });

            ((ViewGroup) _bannerDetails).removeAllViews();
            ((ViewGroup) _bannerDetails).addView(_rootCard);
        }

        @Override
        protected boolean hasCard() {
            // True only when a tracked contact produced a card during the last refresh.
            return _contactInfo != null;
        }
        private boolean hasOverflow() {
            // Example: one busy contact plus one available non-group contact makes a list of two,
            // so the button shows.
            return (_contactInfo!= null) && (_arrayList.size() > 1);
        }

        /**
         * Returns the store only when its contact produced a card, otherwise null.
         */
        private ContactInfoStore fillCard(View parentView, ContactInfoStore contactInfo) {
            return fillCard(parentView, contactInfo.getContact()) == null ? null : contactInfo;
        }

        /**
         * Returns false without touching the views unless the contact is busy or do-not-disturb;
         * the note row is hidden when the note is null or empty, and the warning shows only for
         * do-not-disturb.
         */
        private boolean _fillCard(View parentView, OneContact contact) {
            IOneContact.Availability availability = contact.getAvailability();

            // Only busy or do-not-disturb contacts get a card
            if (availability != IOneContact.Availability.BUSY       && availability != IOneContact.Availability.DND) {
                return false;
            }

            TextView    option_name_view  = (TextView   ) parentView.findViewById(R.id.option_contact_name);
            TextView    option_note_view  = (TextView   ) parentView.findViewById(R.id.option_availability_note);
            TextView    option_warn_view  = (TextView   ) parentView.findViewById(R.id.option_availability_warning);
            ImageView   option_pres_view  = (ImageView  ) parentView.findViewById(R.id.option_contact_presence);
            TextView    option_pres_detail  = (TextView  ) parentView.findViewById(R.id.option_contact_presence_detail);

            option_name_view.setText(contact.getDisplayName());
            option_pres_view.setImageDrawable(contact.getAvailabilityDrawable(_context));
            option_pres_detail.setText(contact.getDisplayAvailabilityDetail(_context));

            CharSequence note = contact.getAvailabilityNote();
            if ((note != null) && (note.length() > 0)) {
                option_note_view.setVisibility(View.VISIBLE);
                option_note_view.setText(note);
            } else {
                option_note_view.setVisibility(View.GONE);
            }

            option_warn_view.setVisibility(availability == IOneContact.Availability.DND ? View.VISIBLE : View.GONE);

            return true;
        }

        /**
         * A null contact or an unsuitable availability yields null; otherwise the card is redrawn.
         */
        private OneContact fillCard(View parentView, OneContact contact) {
            if ((contact == null) || !_fillCard(parentView, contact))
                return null;
            parentView.invalidate();
            return contact;
        }

        @Override
        protected void _refreshModel() {

            Collection<ContactInfoStore.Sortable> vals = _managedContacts.values();

            ContactInfoStore.Sortable[] sortedVals = vals.toArray(new ContactInfoStore.Sortable[]{});
            _contactInfo = null;
            // Scans from the last inserted back and stops at the first card filled: tracked A
            // (busy), B (available), C (DND) gives C.
            int i = sortedVals.length;
            while(i-- > 0) {
                ContactInfoStore curContactInfo = sortedVals[i].get();

                if ((_contactInfo == null) && ((_contactInfo = fillCard(_rootCard, curContactInfo)) != null)) {
                    break;
                }
            }
            // The list is rebuilt from all tracked, filtered and sorted entries, apart from the
            // card choice, so the card's contact also appears in it.
            _arrayList.clear();
            for (Object obj : getSortedFilteredContactInfo(vals)) {
                _arrayList.add(((ContactInfoStore.Sortable) obj).get());
            }
            // The adapter is notified only while the overflow button is shown.
            if (hasOverflow()) {
                _overflowButton.setVisibility(View.VISIBLE);
                _contactAdapter.notifyDataSetChanged();
            } else
                _overflowButton.setVisibility(View.GONE);
            // Hides the banner when no contact produced a card.
            enableBannerIfNeeded();
        }

        @Override
        public void stopTrack(String contactId) {
            super.stopTrack(contactId);
            _arrayList.remove(contactId);
            _contactAdapter.notifyDataSetChanged();
        }

        @Override
        public void stopTrack() {
            super.stopTrack();
            _arrayList.clear();
            _contactInfo = null;
            // Clearing _contactInfo makes hasCard false; the root visibility is not updated here.
            _contactAdapter.notifyDataSetChanged();
        }

        /**
         * Row binder that delegates all setup to GroupContactItem.
         */
        public class availabilityContactItem extends GroupContactItem {
            public availabilityContactItem(Context context) {
                super(context);
            }

            @Override
            public void setupItem(View view, final Object streamListData) {
                super.setupItem(view, streamListData);

            }
        }


        /**
         * Backed by the same list Overflow refreshes; the resource id is 0 because getView
         * inflates its own layout.
         */
        public class UsersAdapter extends ArrayAdapter<ContactInfoStore> {
            ArrayList<ContactInfoStore> _list;
            public UsersAdapter(Context context, ArrayList<ContactInfoStore> rosterContactsList) {
                super(context, 0, rosterContactsList);
                _list = rosterContactsList;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the data item for this position

                final OneContact contact = ((ContactInfoStore)getItem(position)).getContact();

                // Check if an existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    // Reuses the recycled row when given one, otherwise inflates a new row.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_item_with_info, parent, false);
                }

                if (contact == null)
                    return null;
                // A fresh binder is created for each bound row.
                new availabilityContactItem(_context).setupItem(convertView, contact);

                // Each row's button opens that contact's detail intent; the listener is replaced
                // whenever the row is rebound.
                convertView.findViewById(R.id.overflow_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ContactInfo.getContactIntent(_context, contact);
                        _context.startActivity(intent);
                    }
                });

                // Return the completed view to render on screen
                return convertView;
            }
        }
    }

    /**
     * Public form of Overflow with identical behaviour.
     */
    public static class AvailabilityDetail extends Overflow {
        public AvailabilityDetail(Context context, View banner_root, String contactInfoStoreKey) {
            super(context, banner_root, contactInfoStoreKey);
        }

    }

    /**
     * Shows one pager page per filtered, sorted tracked contact, and opens the details whenever
     * there is at least one page.
     */
    static class HorizontalPager extends Dynamic {

        protected ViewPager _banner_cards;
        ContactPagerAdapter _pageAdapter;
        public HorizontalPager(Context context, View banner_root, String contactInfoStoreKey) {
            super(context, banner_root, contactInfoStoreKey);
            onCreateView(banner_root);
        }

        @Override
        public void onCreateView(View banner_root) {
            super.onCreateView(banner_root);
            _banner_cards = (ViewPager) _bannerDetails.findViewById(R.id.banner_detail_cards);

            // A null array gives a count of 0, so the banner starts with no card.
            _pageAdapter = new ContactPagerAdapter(_context, null);
            _banner_cards.setAdapter(_pageAdapter);
        }

        @Override
        protected void _refreshModel() {
            // A new adapter is set on each refresh, so the pager rebuilds every page instead of
            // being notified.
            _pageAdapter = new ContactPagerAdapter(_context, getSortedFilteredContactInfo(_managedContacts.values()));
            _banner_cards.setAdapter(_pageAdapter);
            // Any card opens the details panel, through the same queued animation as a tap.
            if (hasCard())
                _openOption(true);
            enableBannerIfNeeded();
            _banner_cards.invalidate();
        }

        @Override
        protected boolean hasCard() {
            // Count comes from the adapter set by the last refresh.
            return _pageAdapter.getCount() > 0;
        }

        private class ContactPagerAdapter extends PagerAdapter {
            Context _context;

            public ContactPagerAdapter(Context context, Object[] vals) {
                _context = context;
                // The array holds the Sortable wrappers from getSortedFilteredContactInfo, or
                // null.
                _tackingContacts = vals;
            }

            @Override
            public int getCount() {
                return _tackingContacts == null ? 0 : _tackingContacts.length;
            }


            @Override
            public Object instantiateItem(View container, int position) {
                // The new page goes in at index 0, and the view itself is returned as the page key
                // matched in isViewFromObject.
                View v = _getView((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), position);
                ((ViewPager) container).addView(v, 0);
                return v;

            }

            Object[] _tackingContacts;

            /**
             * Null when there is no array or the wrapped store is null.
             */
            private OneContact _getOneContact(int position) {
                if (_tackingContacts == null)
                    return null;

                ContactInfoStore store = ((ContactInfoStore.Sortable)_tackingContacts[position]).get();
                return (store == null) ? null : store.getContact();
            }

            private View _getView(LayoutInflater inflater, int position) {

                // The card is inflated before the contact is checked.
                View parentView = inflater.inflate(R.layout.contact_availability_card, null);

                OneContact oneContact = _getOneContact(position);
                if (oneContact == null)
                    return null;

                IOneContact.Availability availability = oneContact.getAvailability();
                // Fields are filled only for contacts that are not available; an available contact
                // gets the inflated card unfilled.
                if (availability != IOneContact.Availability.AVAILABLE) {
                    TextView option_name_view = (TextView) parentView.findViewById(R.id.option_contact_name);
                    TextView option_note_view = (TextView) parentView.findViewById(R.id.option_availability_note);
                    TextView option_warn_view = (TextView) parentView.findViewById(R.id.option_availability_warning);
                    ImageView option_pres_view = (ImageView) parentView.findViewById(R.id.option_contact_presence);
                    TextView option_pres_detail = (TextView) parentView.findViewById(R.id.option_contact_presence_detail);

                    option_name_view.setText(oneContact.getDisplayName());
                    option_pres_view.setImageDrawable(oneContact.getAvailabilityDrawable(_context));
                    option_pres_detail.setText("Til it is not");

                    option_note_view.setText(oneContact.getAvailabilityNote());

                    if (availability != IOneContact.Availability.DND) {
                        option_warn_view.setVisibility(availability == IOneContact.Availability.DND ? View.VISIBLE : View.GONE);
                    }
                }

                return parentView;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // A page matches when its view is the very object returned by instantiateItem.
                return view == ((View) object);
            }
        }

    }

    /**
     * Shows one string resource with no tracking; it stays visible through the base
     * isBannerVisible.
     */
    public static class FixedText extends BannerManager {

        private int _stringResourceId;
        public FixedText(Context context, View banner_root, int stringResId) {
            // No store key, since nothing is tracked.
            super(context, banner_root, null);
            _stringResourceId = stringResId;
            //Initiate the view
            onCreateView(_root);
        }

        @Override
        public void onCreateView(View banner_root) {
            super.onCreateView(banner_root);
            View bannerDetailView  = LayoutInflater.from(_context).inflate(R.layout.simple_text_banner, null);
            ((TextView) bannerDetailView.findViewById(R.id.banner_text)).setText(_stringResourceId);
            ViewGroup bannerRoot = (ViewGroup) banner_root;
            bannerRoot.removeAllViews();
            bannerRoot.addView(bannerDetailView);
        }
    }

}
