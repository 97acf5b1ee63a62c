package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.IPyResource;

/**
 * The key of a framework item. The framework hands keys out as plain objects (Strings); this wraps
 * one so that model items can be compared by key. A PyItemId equals another PyItemId with an equal
 * key, and also the bare key itself.
 */
public class PyItemId {

    private final Object _fwKey;

    public PyItemId(Object fwKey) {
        _fwKey = fwKey;
    }

    public Object getFWkey() {
        return _fwKey;
    }

    public boolean isDirectoryAllKey() {
        return _fwKey != null && IPyResource.DIRECTORY_ALL_MARKER.equals(_fwKey.toString());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PyItemId)
            other = ((PyItemId) other).getFWkey();
        return _fwKey == null ? other == null : _fwKey.equals(other);
    }

    @Override
    public int hashCode() {
        return _fwKey == null ? 0 : _fwKey.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(_fwKey);
    }
}
