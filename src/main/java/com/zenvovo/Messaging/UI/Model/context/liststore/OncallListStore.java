/*
 * Holds the on-call tree as a singleton backed by a Python context named "Oncall-List". Each
 * eight-field record, in the order of OncallNodeFields, becomes an OncallNode, and items can be
 * fetched by key or by list position; a position is turned into a key first. A node's assignees
 * are built lazily from two lookups: the child's Contact_Key in the on-call context, then that
 * contact's fields in "All-Contacts". The anchor section tracks which node the list is showing.
 * Anchoring pushes the node's key to the backend as the context filter and updates the main
 * fragment's title, hint and back button. The root key is computed once and cached until
 * resetAnchor clears it.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.ModelInterfaceBase;
import com.zenvovo.Messaging.UI.Model.context.store.OneContactFactory;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.fragments.OncallListMainFragment;

import java.util.ArrayList;

public class OncallListStore extends ModelInterfaceBase {

    private static OncallListStore _instance;

    /**
     * Field names requested for each record. convertDataToObject reads a record by these
     * positions, so reordering this array shifts every OncallNode field, and
     * SearchableOncallRoleStore builds its nodes from the same array.
     */
    public static String[] OncallNodeFields = {
            "Key",
            "Type",
            "Parent",
            "Display_Name",
            "Children",
            "Min_Offspring",
            "Contact_Key",
            "Domain"
    };

    /**
     * Synchronized so concurrent first calls create only one shared instance; the public
     * constructors can still create separate stores.
     */
    public static synchronized OncallListStore getInstance() {
        if (_instance == null) {
            _instance = new OncallListStore();
        }
        return _instance;
    }

    public OncallListStore() {
        this(OncallNodeFields);
    }

    public OncallListStore(String [] fields) {
        super("Oncall-List", fields);
    }

    @Override
    protected Object convertDataToObject(Object dataObject, Object[] record) {
        Object node = null;

        // A record missing its key or type yields null instead of a node. The other text fields
        // default to null and Min_Offspring defaults to 0.
        if (record[0] != null && record[1] != null) {
            String key = record[0].toString();
            String type = record[1].toString();
            String parent = record[2] != null ? record[2].toString() : null;
            String displayName = record[3] != null ? record[3].toString() : null;
            // Children is cast directly, so a non-null value must already be an Object array; null
            // stays null.
            Object []children = (Object[])record[4];
            // Casting the Object to int unboxes it as an Integer, so any other numeric type here
            // throws ClassCastException.
            int minChildren = record[5] != null ? (int)(record[5]) : 0;
            String contactKey = record[6] != null ? record[6].toString() : null;
            String domain = record[7] != null ? record[7].toString() : null;
            node = new OncallNode(key, type, parent, displayName, children, minChildren, contactKey, domain);
        }

        return node;
    }

    @Override
    protected String getObjectKey(Object dataObject) {
        return null;
    }

    @Override
    public Object getItemFromStore(Object item) {
        // An Integer is treated as a row position and translated to the record key at that index
        // in the Python context before the base lookup. Callers can therefore pass either a row
        // index or a key such as "Root".
        if (item instanceof Integer) {
            item = PYTHON_MESSAGING_APPLICATION.Key_For_Item_In_Context_At_Index(_pythonContext, (int)item);
        }
        return super.getItemFromStore(item);
    }

    @Override
    public int getDataStoreCount() {
        // The count comes straight from the Python context and is 0 until the context exists.
        return (_pythonContext != null) ? PYTHON_MESSAGING_APPLICATION.Number_Of_Items_In_Context(_pythonContext) : 0;
    }

    /**
     * One tree node built from a record. children holds the child keys as the backend returned
     * them, and parent is the key that anchorToParent looks up.
     */
    public static class OncallNode {

        public String key;
        public String type;
        public String parent;
        public String displayName;
        public Object children[];
        public int minChildren;
        public String contactKey;
        public String domain;
        /**
         * Filled on the first getAssigneeContacts call and never reset, so later changes to
         * children or to the contacts context are not reflected on this node.
         */
        private ArrayList<OneContact> _childrenCache = null;

        public OncallNode(String key, String type, String parent, String displayName, Object[] children, int minChildren, String contactKey, String domain) {
            this.key = key;
            this.type = type;
            this.parent = parent;
            this.displayName = displayName;
            this.children = children;
            this.minChildren = minChildren;
            this.contactKey = contactKey;
            this.domain = domain;
        }

        public ArrayList<OneContact> getAssigneeContacts() {
            if (_childrenCache == null) {
                // Capacity is sized to the child count. A node whose type is not "R", or that has
                // no children, caches an empty list, so the lookup is not repeated.
                _childrenCache = new ArrayList<OneContact>(children != null ? children.length : 0);
                // The assignees are the children of roles
                if ("R".equals(type) && children != null) {
                    for (Object child : children) {
                        // Each child costs two backend lookups: its Contact_Key from the on-call
                        // context, then the CONTACT_min fields for that key from All-Contacts.
                        // Children whose contact returns no fields are skipped, so the list can be
                        // shorter than children.
                        Object contactKey = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Oncall-List", child, "Contact_Key");
                        Object []fieldValues = (Object[])PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("All-Contacts", contactKey, IPyResource.CONTACT_min);
                        if (fieldValues != null) {
                            _childrenCache.add((OneContact)OneContactFactory.createOneContact(contactKey, IPyResource.CONTACT_min, fieldValues));
                        }
                    }
                }
            }

            return _childrenCache;
        }

        /**
         * Display names in the same order as getAssigneeContacts, so index i matches index i of
         * getAssigneeKeys. Each contact is expected to have a non-null display name.
         */
        public String []getAssigneeNames() {
            ArrayList<OneContact> contacts = getAssigneeContacts();
            String []strings = new String[contacts.size()];
            int i = 0;
            for (OneContact contact : contacts) {
                strings[i++] = contact.getDisplayName().toString();
            }
            return strings;
        }

        /**
         * Keys of the cached assignees, parallel to getAssigneeNames.
         */
        public String []getAssigneeKeys() {
            ArrayList<OneContact> contacts = getAssigneeContacts();
            String []strings = new String[contacts.size()];
            int i = 0;
            for (OneContact contact : contacts) {
                strings[i++] = contact.getFwKey().toString();
            }
            return strings;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anchor support

    private OncallNode _anchor = null;
    /**
     * _anchor is the node currently shown, compared by reference in anchor(); _rootKey caches the
     * result of getRootAnchorKey.
     */
    private String _rootKey = null;

    /**
     * Clearing _anchor first makes anchor() treat the root as a change, so the backend filter and
     * the fragment are always re-synced. Clearing _rootKey forces the root to be recomputed. The
     * root node must be found in the store, because anchor reads its key.
     */
    public void resetAnchor() {
        _anchor = null;
        _rootKey = null;
        anchor((OncallNode)getItemFromStore(getRootAnchorKey()));
    }

    public String getRootAnchorKey() {
        // Starts as "Root" and, if the Root node has exactly one child, switches to that child's
        // key. For example, Root with children [X] gives X, while Root with [X, Y] stays "Root".
        if (_rootKey == null) {
            _rootKey = "Root";
            OncallNode node = (OncallNode)getItemFromStore("Root");
            // A root with a single child is skipped
            if (node != null && node.children != null && node.children.length == 1) {
                _rootKey = node.children[0].toString();
            }
        }
        return _rootKey;
    }

    /**
     * Does nothing when node is already the anchor by reference. Otherwise it sets the backend
     * filter to node.key, reads the previous anchor's name before replacing it, then updates the
     * fragment's title, hint and back button. node must be non-null.
     */
    public void anchor(OncallNode node) {
        if (_anchor != node) {
            // Sync with backend
            PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(_pythonContext, node.key);
            // Remember the previous anchor's name and update main fragment menu option based on anchor node
            String parentName = _anchor != null ? _anchor.displayName : null;
            _anchor = node;

            // For a "P" node with a previous anchor, the hint text is "previous: node", so a
            // previous "Ward 3" and a node "Desk" give "Ward 3: Desk". In every other case null is
            // passed.
            OncallListMainFragment.getInstance().setNodeText(node.displayName);
                // Phones get a longer hint that includes the previous anchor's name
            OncallListMainFragment.getInstance().setNodeHintForType(node.type, "P".equals(node.type) && parentName != null ? parentName + ": " + node.displayName : null);

                // Update the back button state as well
            OncallListMainFragment.getInstance().updateBackward();
        }
    }

    /**
     * Moves up one level by looking up the anchor's parent key. It does nothing when there is no
     * anchor or the parent key is not found in the store.
     */
    public void anchorToParent() {
        if (_anchor != null) {
            OncallNode node = (OncallNode)getItemFromStore(_anchor.parent);
            if (node != null) {
                anchor(node);
            }
        }
    }

    /**
     * True before any anchor is set, or when the anchor's key equals the root key, which may be
     * Root's single child rather than "Root" itself.
     */
    public boolean isAchorAtRoot() {
        return  _anchor == null || _anchor.key.equals(getRootAnchorKey());
    }
}
