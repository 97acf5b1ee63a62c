/*
 * Defines the contract a list-style UI model offers. Callers send integer event codes through
 * sendEvent with varargs and register one InterfaceUpdateHandler to hear about changes. The
 * contract also covers section queries for indexed lists, store access by index or by item, search
 * checks, readiness and visibility. The nested ModelInterfaceImpl answers every call with an
 * empty, zero, null or false result and ignores all inputs. One shared instance of it stands in
 * wherever a caller needs a model but has no data.
 */
package com.zenvovo.Messaging.UI.Model;

import com.zenvovo.Messaging.UI.Model.object.OneContact;

public interface ModelInterface {

    //! input events

    public static final int TYPE_NONE = 0;
    /**
     * Event codes run from 0 to 13 with no gaps or repeats, starting at TYPE_NONE = 0, which is
     * also the default value of an unset int field.
     */
    public static final int TYPE_RESET_MODEL = 1;
    public static final int TYPE_START_CONVERSATION = 2;
    public static final int TYPE_SET_SEND_DOMAIN = 3;
    public static final int TYPE_RESEND_GIVEN_MESSAGE = 4;

    // filtering related / searching
    public static final int TYPE_REMOVE_SEARCH_FILTER = 5;
    public static final int TYPE_SET_SEARCH_FILTER = 6;
    public static final int TYPE_SET_SEARCH_ACTIVE_ONLY_FILTER = 7;

    public static final int TYPE_SET_DIRECTORY_ALL = 8;
    public static final int TYPE_SET_DIRECTORY = 9;

    public static final int TYPE_SEND_OUTGOING_MESSAGE = 10;
    public static final int TYPE_SEND_CALLBACK_REQUEST = 11;
    public static final int TYPE_SEND_PHOTO_MESSAGE = 12;

    public static final int TYPE_RELOAD_DIRECTORY = 13;

    /**
     * The meaning and count of theArgs depend on theEventType; the default implementation below
     * ignores both.
     */
    public void sendEvent(int theEventType, Object ...theArgs);

    //! routines
    public boolean hasSections();

    public Object[] getSections();

    public int getSectionForPosition(int thePosition);

    public int getPositionForSection(int theSection);

    /**
     * One handler per call; the default implementation discards it, so no onUpdate call ever
     * reaches a handler registered there.
     */
    public void setUpdateHandler(InterfaceUpdateHandler theUpdateHandler);

    //! notifiee to update itself

    public void onDestroy();

    public int getStoreCount();

    public void itemDeleted(int theIndex);

    public void itemDeleted(Object theItem);

    public Object getItemFromStore(int theIndex);

    public Object getItemFromStore(Object theItem);

    public boolean isSearchable();

    public boolean isModelSearchable();

    public boolean isMatch(Object theItem, String theFilterString);

    public boolean modelReady();

    public void visibilityChanged(boolean newState);

    /**
     * Stateless: its only field is the shared static instance, so one object can serve every
     * caller.
     */
    public static class ModelInterfaceImpl implements ModelInterface {

        /**
         * Created once at class initialization and returned by every call to
         * GetDefaultModelInterfaceObject.
         */
        private static ModelInterface DefaultModelInterface = new ModelInterfaceImpl();

        //! for client objects that does NOT want to bother with a real data
        public static ModelInterface GetDefaultModelInterfaceObject() {
            return DefaultModelInterface;
        }

        @Override
        public boolean hasSections() {
            return false;
        }

        @Override
        public Object[] getSections() {
            // Returns the shared OneContact.DefaultEmptyList rather than building a new array on
            // each call.
            return OneContact.DefaultEmptyList;
        }

        @Override
        public int getSectionForPosition(int thePosition) {
            return 0;
        }

        @Override
        public int getPositionForSection(int theSection) {
            return 0;
        }

        @Override
        public void setUpdateHandler(InterfaceUpdateHandler theUpdateHandler) {
            //do nothing
        }

        @Override
        public void onDestroy() {
            //do nothing
        }

        @Override
        public int getStoreCount() {
            return 0;
        }

        @Override
        public void itemDeleted(int theIndex) {
            //do nothing
        }

        @Override
        public void itemDeleted(Object theItem) {
            //do nothing
        }

        @Override
        public Object getItemFromStore(int theIndex) {
            // Returns null for any index, including out-of-range ones, rather than throwing, so
            // callers must check for null.
            return null;
        }

        @Override
        public Object getItemFromStore(Object theItem) {
            return null;
        }

        @Override
        public boolean isSearchable() {
            return false;
        }

        @Override
        public boolean isModelSearchable() {
            return false;
        }

        @Override
        public boolean isMatch(Object theItem, String theFilterString) {
            return false;
        }

        @Override
        public boolean modelReady() {
            // Never reports ready; together with getStoreCount returning 0, callers see an empty
            // model that does not change.
            return false;
        }

        @Override
        public void sendEvent(int theEventType, Object... theArgs) {
            //do nothing
        }

        @Override
        public void visibilityChanged(boolean newState) {
            //do nothing
        }
    }
}
