/*
 * Lists the contacts tied to one message's read receipts, each carrying its read-receipt
 * timestamp, and can narrow to read or unread through the context filter. Stores for the same uid
 * share one "Message-Detail" context through a static map that also counts its users; onDestroy
 * decrements the count and drops both entries at the last user. Timestamps are reloaded on each
 * data change and matched to rows by integer row key.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

import java.util.HashMap;

public class MessageReadReceiptStore
    extends ContactListStoreBase
{
    public enum ReadReceiptFilter {
        /**
         * ALL passes a null filter to the context.
         */
        ALL(null),
        READ("read"),
        UNREAD("unread");

        private ReadReceiptFilter(String filter) {
            _filter = filter;
        }

        private String _filter;

        public String getFilter() {
            return _filter;
        }
    }
    private Object[] _readReceiptTimeStamps;
    private ReadReceiptFilter _filter;
    private Object _uid;
    private static final String defaultContextName = "Message-Detail";

    private static final String CountSufix = "-C";
    // Maps a uid to its shared context, and uid + CountSufix to the number of stores using it.
    private static HashMap<Object, Object> uidMap = new HashMap<Object, Object>();

    public MessageReadReceiptStore(Object uid, ReadReceiptFilter filter)
    {
        _filter = filter;
        _uid = uid;

        _dataFields = com.zenvovo.Messaging.UI.Model.IPyResource.CONTACT_min;

        // Reuse the context already opened for this uid, if any.
        Object uidKey = "" +uid +CountSufix;
        // The counter key is the uid's string plus "-C", e.g. uid 42 gives "42-C", kept in the
        // same map as the uid itself.
        if (uidMap.containsKey(uid))
        {
            Object oCtx = uidMap.get(uid);
            referenceContext(oCtx, defaultContextName);
            uidMap.put(uidKey, 1+(Integer)uidMap.get(uidKey));

        }
        else
        {
            createPythonContext(defaultContextName, uid);
            uidMap.put(uid, _pythonContext);
            uidMap.put(uidKey, 1);
        }
        setFilter(filter);

        _updateTimeStamps();
    }

    public void setFilter(ReadReceiptFilter filter)
    {
        // The filter must be non-null; it is sent to the context on every call, even when
        // unchanged.
        if (!_filter.equals(filter))
            _filter = filter;
        PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(getPythonContext(), filter.getFilter());
    }

    @Override
    public void onDestroy()
    {
        // Release this store's use of the shared context for the uid.
        Object uidKey = "" + _uid + CountSufix;
        if (uidMap.containsKey(_uid))
        {
            int usageCount = (Integer)uidMap.get(uidKey);
            // The last user removes both the context entry and its counter.
            if (usageCount <= 1 )
            {
                uidMap.remove(_uid);
                uidMap.remove(uidKey);
            }
            else
                uidMap.put(uidKey, usageCount-1);
        }
        super.onDestroy();
    }

    private void _updateTimeStamps()
    {
        // UNREAD never loads timestamps, so its rows carry none.
        _readReceiptTimeStamps =  (_filter == ReadReceiptFilter.UNREAD) ? null : (Object[]) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Read_Receipt_Timestamp_Strings");
    }

    protected Object convertDataToObject(Object oKey, Object[] oVals)
    {
        OneContact oContact = (OneContact)super.convertDataToObject(oKey , oVals);
        // Only Integer keys inside the array get a timestamp, e.g. key 2 with three timestamps
        // takes the third; any other row is cleared so no stale value remains.
        if (_readReceiptTimeStamps != null && oKey.getClass().equals(Integer.class) && (Integer)oKey < _readReceiptTimeStamps.length)
        {
            Integer nIdx = (Integer)oKey;
            String timeStamp = (String) _readReceiptTimeStamps[nIdx.intValue()];
            oContact.setReadReceiptTimeStamp(timeStamp);
        }
        else
            oContact.setReadReceiptTimeStamp(null);
        return oContact;
    }

    @Override
    public void onContextDataChanged()
    {
        // Timestamps are reloaded before base handling so rows converted afterwards see the new
        // values.
        _updateTimeStamps();
        super.onContextDataChanged();
    }

}
