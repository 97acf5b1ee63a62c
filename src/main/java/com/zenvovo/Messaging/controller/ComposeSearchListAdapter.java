/*
 * Adapts two stores into one list: the first rows come from the inherited model interface, and the
 * rows after them come from a searchable phone-contacts store set through setInterface. getCount,
 * getItem, isEnabled and getView all split positions at the model's store count, so a position at
 * or past that count maps to phone row position minus that count. With local contacts disabled,
 * the phone part counts as a single row and only model rows are enabled. Phone rows are built by
 * the ContactItemLocalPhone given to the second constructor and model rows by the inherited list
 * item; both are recycled by a type tag kept on the view.
 */
package com.zenvovo.Messaging.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchablePhoneContactsListStore;
import com.zenvovo.Messaging.UI.View.ContactItemLocalPhone;
import com.zenvovo.Messaging.UI.View.ListItem;
import com.zenvovo.Messaging.UI.View.OncallRoleListItem;

public class ComposeSearchListAdapter extends ListAdapter
{
    /**
     * Phone-contact rows listed after the model rows; while null they add nothing to any count or
     * lookup.
     */
    private SearchablePhoneContactsListStore _phoneContactsSearchListStore;

    /**
     * Builds and fills the phone rows in getView; only the three-argument constructor sets it.
     */
    private ContactItemLocalPhone _contactitemLocalPhone;
    /**
     * Defaults to true, so phone rows are counted and enabled until this is turned off.
     */
    private boolean _isLocalContactEnabled = true;

    private OncallRoleListItem _oncallRoleItem = null;

    public ComposeSearchListAdapter(Context __context, ListItem item) {
        super(__context, item);
    }

    public ComposeSearchListAdapter(Context __context, ListItem item,
            ContactItemLocalPhone contactItemLocalPhone) {
        super(__context, item);
        _contactitemLocalPhone = contactItemLocalPhone;
    }

    /**
     * Nothing here notifies the list, so counts and enablement change only when the adapter is
     * next queried.
     */
    public void setLocalContactEnabled(boolean isLocalContactEnabled)
    {
        _isLocalContactEnabled = isLocalContactEnabled;
    }

    /**
     * With 3 model rows and local contacts off, positions 0 to 2 are enabled and position 3 is
     * not; a null model interface enables every position.
     */
    @Override
    public boolean isEnabled(int position)
    {
        // either the phone search contacts are enabled
        // or the current position is less than the _modelInterface count
        return (_isLocalContactEnabled || (_modelInterface == null || position < _modelInterface.getStoreCount()));
    }

    @Override
    public int getCount()
    {
        // Enabled case: model count plus every phone row, e.g. 3 model rows and 5 phone rows give
        // 8.
        if (_isLocalContactEnabled)
        {
            int retVal = 0;
            retVal = (_modelInterface == null ? 0 : _modelInterface.getStoreCount());
            retVal += (_phoneContactsSearchListStore != null ? _phoneContactsSearchListStore.getCount() : 0);
            return retVal;
        }
        else
        {
            // the local contacts are not enabled => just add the hospital contacts and the one header item
            // if they are not empty
            int retVal = 0;
            retVal = (_modelInterface == null ? 0 : _modelInterface.getStoreCount());
            // Any non-empty phone store collapses to one row here, so 3 model rows and 5 phone
            // rows give 4.
            retVal += (_phoneContactsSearchListStore != null && _phoneContactsSearchListStore.getCount() != 0 ? 1 : 0);
            return retVal;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Both sizes are read anew on every call, so a store that changed since the last getCount
        // is seen here.
        int contactsCordinateSystemSize = 0, hospitalContactsCordinateSystemSize = 0, totalSystemSize = 0;
        contactsCordinateSystemSize = (_modelInterface != null ? _modelInterface.getStoreCount() : 0);
        hospitalContactsCordinateSystemSize = (_phoneContactsSearchListStore != null ? _phoneContactsSearchListStore
                .getCount() : 0);

        /*
         * the two lists may be updated at different times, so the position
         * can lie past the end of both
         */
        totalSystemSize = contactsCordinateSystemSize + hospitalContactsCordinateSystemSize;
        // With 3 model rows and 5 phone rows, position 8 lands here, position 2 returns model item
        // 2, and position 4 returns phone item 1.
        if (position >= totalSystemSize)
        {
            Log.d("getView", String.format("******* Position: %d is null, this can happen and dealt with!!!! *******",
                    position));
            // Asks the list to query getCount again so it stops requesting rows that are gone;
            // callers must cope with the null result.
            notifyDataSetChanged();
            return null;
        }
        else if (position < contactsCordinateSystemSize)
            return _modelInterface.getItemFromStore(position);
        else
            return _phoneContactsSearchListStore.getItemFromStore(position - contactsCordinateSystemSize);
    }

    /**
     * Sets only the phone-contact store; the model rows still come from the inherited adapter
     * state.
     */
    public void setInterface(SearchablePhoneContactsListStore searchablePhoneContactsListStore)
    {
        /* the hospital contacts interface for the search */
        _phoneContactsSearchListStore = searchablePhoneContactsListStore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // getItem may already have requested a refresh; a placeholder view stands in for the
        // missing row.
        Object item = getItem(position);
        if (item == null)
        {
            /*
             * the two lists may be updated at different times, so the position
             * can lie past the end of both
             */
            Log.d("getView", String.format("******* Position: %d is null, this can happen and dealt with!!!! *******", position));
            notifyDataSetChanged();
            return getViewForNullObject();
        }
        Log.d("getView", String.format("Position: %d - Type: %d", position, _item.getType(item)));

        // Rows at or past the model count, or every row when there is no model interface, are
        // built as phone rows.
        if (_modelInterface == null || position >= _modelInterface.getStoreCount())
        {
            // The tag holds the row type from the last setup; a recycled view is reused only when
            // its type matches, otherwise a new view is built.
            if (convertView != null && convertView.getTag() != null)
            {
                if (_contactitemLocalPhone.getType(item) != ((Integer) convertView.getTag()).intValue())
                {
                    convertView = _contactitemLocalPhone.getView(_context, item);
                }
            }
            else
            {
                convertView = _contactitemLocalPhone.getView(_context, item);
            }

            // Unlike model rows, phone rows are set up with the local-contact flag, matching the
            // enabled state isEnabled gives them.
            _contactitemLocalPhone.setupItem(convertView, item, _isLocalContactEnabled);
            // Stored after setup so the next recycle check compares against this row's type.
            convertView.setTag(_contactitemLocalPhone.getType(item));
        }
        else
        {
            if (convertView != null && convertView.getTag() != null)
            {
                // A model row of a different type cannot reuse this view, so a fresh one is built.
                if (_item.getType(item) != ((Integer) convertView.getTag()).intValue())
                {
                    Log.d("getView", String.format("Position: %d got leaked and we had to create the view again", position));
                    convertView = _item.getView(_context, item);
                }
            }
            else
            {
                convertView = _item.getView(_context, item);
            }

            _item.setupItem(convertView, item);
            /* Finally set the tag of the view to help us in the next time we arrive at this point */
            convertView.setTag(_item.getType(item));
        }
        // Rows of both kinds get the same selector background, replacing whatever background the
        // row view had.
        convertView.setBackgroundResource(R.drawable.list_selector_dark);
        // Runs last so the header visibility set by the base class is adjusted for this row's
        // position.
        bindSectionHeader(convertView, position);
        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
        super.configurePinnedHeader(header, position, alpha);

        // Positions past the model rows pin the search-result title; for model rows the base
        // header is left as set.
        if (_modelInterface != null && position >= _modelInterface.getStoreCount())
        {
            final String title = _context.getResources().getString(R.string.sms_search_result_header);
            TextView txtView = (TextView) header.findViewById(R.id.pinned_header_text);
            txtView.setText(title);
        }
    }

    @Override
    public void bindSectionHeader(View view, int position)
    {
        super.bindSectionHeader(view, position);

        // The first phone row, at exactly the model count, shows the pinned header with its title.
        if (_modelInterface != null && position == _modelInterface.getStoreCount())
        {
            View itemTitle = view.findViewById(R.id.pinned_header);
            itemTitle.setVisibility(View.VISIBLE);
            final String title = view.getResources().getString(R.string.pinned_header_title);
            TextView txtView = (TextView) itemTitle.findViewById(R.id.pinned_header_text);
            txtView.setText(title);
        }

        else if (_phoneContactsSearchListStore != null)
        {
            // Otherwise row 0 shows the search-result title when a phone store is set; the view
            // may lack the header, so it is checked for null.
            if (position == 0) {

                View phoneTitle = view.findViewById(R.id.pinned_header);
                if (phoneTitle != null)
                {
                    phoneTitle.setVisibility(View.VISIBLE);
                    final String title = _context.getResources().getString(R.string.sms_search_result_header);
                    TextView txtView = (TextView) phoneTitle.findViewById(R.id.pinned_header_text);
                    txtView.setText(title);
                }
            }
        }
    }
}
