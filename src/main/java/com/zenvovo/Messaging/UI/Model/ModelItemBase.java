/*
 * Base model item that holds a PyItemId key, a string-keyed attribute map, a tag and a filter
 * value. Attributes are built from parallel key and value arrays with null values dropped, and
 * lookups return null for missing keys. The copy constructor shares the source's map object
 * instead of copying it.
 */
package com.zenvovo.Messaging.UI.Model;

import com.zenvovo.Messaging.UI.Model.object.PyItemId;

import java.util.HashMap;

public class ModelItemBase extends BaseLogger {

    static final public Object DefaultObjectNone = null;
    static final public CharSequence DefaultEmptyString = "";
    static final public Object DefaultEmptyList[] = {};
    static final public String[] DefaultEmptyStringList = {};
    /**
     * Shared key used whenever no key, or a null key, is given.
     */
    static final public PyItemId DefaultNullKey = new PyItemId(null);

    public ModelItemBase() {
        this(DefaultNullKey);
    }

    public ModelItemBase(PyItemId key) {
        _key = key;
        _attributes = new HashMap<String, Object>();
    }

    /**
     * Both items then hold the same map, so a put on one shows on the other; _filterValue is not
     * carried over.
     */
    public ModelItemBase(ModelItemBase old) {
        _key = old._key;
        _attributes = old._attributes;
        _tag = old._tag;
    }

    public String toString() {
        return "Object: [" + this.getClass().toString() + "]" + " key: [" + _key + "]" + " attr_size: [" + _attributes.size() + "]";
    }

    /**
     * An overload, not an override of Object.equals: the items are equal when they are the same
     * instance or their non-null keys are equal.
     */
    public boolean equals(ModelItemBase another) {
        if (another != null) {
            if (this == another || (_key != null && _key.equals(another._key)))
                return true;
        }
        return false;
    }

    public boolean setKey(PyItemId key) {
        // A null key is replaced by DefaultNullKey, and the method always returns true.
        if (key == null)
            key = DefaultNullKey;
        _key = key;

        return true;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public Object getTag() {
        return _tag;
    }

    public PyItemId getKey() {
        return _key;
    }

    public void setFilterValue(String filter_value) {
        _filterValue = filter_value;
    }

    public String getFilterValue() {
        // An empty filter reads back as null, the same as an unset one.
        if (_filterValue == null || (_filterValue.length() == 0)) {
            return null;
        }
        return _filterValue;
    }

    public String getFwKey() {
        if (getKey() != null && getKey().getFWkey() != null) {
            return getKey().getFWkey().toString();
        }
        return null;
    }

    public void setAttributes(Object[] attr_keys, Object[] attr_values) {
        setAttributes(getDictionary(attr_keys, attr_values));
    }

    public void setDefaultAttribtes(Object[] attr_keys, Object[] attr_values) {
        _attributes = getDictionary(attr_keys, attr_values);
    }

    public void setAttributes(HashMap<String, Object> attr) {
        _attributes = attr;
    }

    public static HashMap<String, Object> getDictionary(Object[] attr_keys, Object[] attr_values) {
        HashMap<String, Object> new_attr = new HashMap<String, Object>();
        // Walks from the last index down, so with keys {a, b} and values {1, null} the result is
        // {a=1}; with duplicate keys the lower index wins, and values must be at least as long as
        // keys.
        int i = attr_keys.length;
        while (i-- > 0) {
            if (attr_values[i] != null) {
                //skip null values
                new_attr.put(attr_keys[i].toString(), attr_values[i]);
            }
        }
        return new_attr;
    }

    public void delete(String key) {
        _attributes.remove(key);
    }

    public void put(String key, Object value) {
        // Null values are ignored, so put cannot clear an entry; delete does that.
        if (value != null)
            _attributes.put(key, value);
    }

    protected Object get(String attribute_key, Object default_value) {
        Object value = get(attribute_key);
        return value != null ? value : default_value;
    }

    public Object get(String attribute_key) {
        return get(attribute_key, _attributes);
    }

    public Object get(String attribute_key, HashMap<String, Object> attributes) {
        return attributes.get(attribute_key);
    }

    public String getGlobalKey() {
        return null;
    }

    protected String getKLogLabelOverride() {
        return "OneItem";
    }

    protected HashMap<String, Object> _attributes;
    protected PyItemId _key;
    protected Object _tag;
    protected String _filterValue;
}
