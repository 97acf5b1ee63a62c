/*
 * Shows the on-call directory from the shared OncallListStore, which keeps an anchor node that can
 * be reset, moved to its parent and tested for being the root. A header shows the current node's
 * text and a hint chosen by node type, and a back control moves the anchor up one level. The list
 * is built only when PreferencesInfoStore enables the ONCALL_LIST feature; otherwise a placeholder
 * is shown. setupList links the adapter, store and list view so that every store update redraws
 * the list.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.OncallListStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneSoundProfile;
import com.zenvovo.Messaging.UI.View.ListItem;
import com.zenvovo.Messaging.UI.View.OncallNodeItem;
import com.zenvovo.Messaging.controller.FragmentPageController;
import com.zenvovo.Messaging.controller.ListAdapter;
import com.zenvovo.Messaging.controller.MainController;

public class OncallListMainFragment
        extends FragmentPageController
        implements View.OnClickListener,
        IOneSoundProfile,
        ApplicationInterface.ApplicationActionCallback,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{

    private ListView _listView;
    protected ListAdapter _listAdapter;
    private ListItem _listItem;

    private TextView _nodeText;
    private TextView _nodeHint;
    private View _backward;
    private View _emptyView;
    private Object _currentNodeKey;

    private static OncallListMainFragment _instance;
    public static OncallListMainFragment getInstance() {
        if(_instance == null) {
            _instance = new OncallListMainFragment();
        }
        return _instance;
    }

    /**
     * Needs onCreateView to have run, because _nodeText is assigned only there.
     */
    public void setNodeText(String txt) {
        _nodeText.setText(txt);
    }

    /**
     * Returns early before the view exists. With no hint given, type F gets the choose-specialty
     * text, types 0, D and R get the choose-facility text, and any other type gets none. When no
     * hint is left, the label is hidden; for example, type X with a null hint hides it.
     */
    public void setNodeHintForType(String type, String hint) {
        if(_nodeHint == null) {
            return;
        }

        if(hint == null) {
            switch (type) {
                case "F":
                    hint = _context.getResources().getString(R.string.oncall_choose_specialty);
                    break;
                case "0":
                case "D":
                case "R":
                    hint = _context.getResources().getString(R.string.oncall_choose_facility);
                    break;
                default:
                    break;
            }
        }
        if(hint != null) {
            _nodeHint.setText(hint);
            _nodeHint.setVisibility(View.VISIBLE);
        } else {
            _nodeHint.setVisibility(View.GONE);
        }
    }

    /**
     * The store is a singleton, so every instance of this fragment reads and moves the same
     * anchor.
     */
    public OncallListMainFragment() {
        setInterface(OncallListStore.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = getActivity();
        _context = getActivity();
        _resources = getActivity().getResources();
        _actionBarController = MainController.getInstance().getActionBarController();

        _main = inflater.inflate(R.layout.fragment_main_oncall_list, container, false);
        _listView = (ListView) _main.findViewById(R.id.list_context);
        _nodeText = (TextView) _main.findViewById(R.id.oncall_node_text);
        _nodeHint = (TextView) _main.findViewById(R.id.oncall_node_hint);
        _backward = _main.findViewById(R.id.backward);

        View emptyView = _main.findViewById(R.id.empty_on_call);
        View listContainerView = _main.findViewById(R.id.oncall_main_container);

        // When this check is true, the list is built and the anchor reset; when it is false, the
        // placeholder shows and _listAdapter stays null.
        if(PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.ONCALL_LIST)) {
            emptyView.setVisibility(View.GONE);
            listContainerView.setVisibility(View.VISIBLE);
            setupList(new OncallNodeItem(_context));
            ((OncallListStore) getInterface()).resetAnchor();
        } else {
            listContainerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        return _main;
    }

    /**
     * At the root, the back control is hidden and its listener removed; below the root, a tap
     * moves the store's anchor to its parent. Needs _backward from onCreateView.
     */
    public void updateBackward() {
        if(OncallListStore.getInstance().isAchorAtRoot()) {
            _backward.setVisibility(View.GONE);
            _backward.setOnClickListener(null);
        } else {
            _backward.setVisibility(View.VISIBLE);
            _backward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OncallListStore.getInstance().anchorToParent();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //from View.OnClickListener
    @Override
    public void onClick(View v) {
        v.getId();
    }

    //from AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //from AdapterView.OnItemLongClickListener
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }


    //hook up dynamic list with argument
    public void setupList(ListItem item){
        // Sets the store's update handler to one that redraws the whole list for every kind of
        // update and ignores the position, type and object arguments.
        _listItem = item;
        _listAdapter = new ListAdapter(_context, _listItem);
        _listAdapter.setInterface(getInterface());
        _listView.setAdapter(_listAdapter);

        getInterface().setUpdateHandler(new InterfaceUpdateHandler() {
            @Override
            public void onUpdate() {
                ((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onUpdate(int position) {
                onUpdate();
            }

            @Override
            public void onUpdate(int type, Object obj) {
                onUpdate();
            }
        });
    }


    //from ApplicationInterface.ApplicationActionCallback
    @Override
    public void onActionCallback(String actionName, Object... args){

    }

    private int getOptionMenuResourceId(){
        return R.menu.menu_settings;
    }

    /**
     * Called by the two-argument override after the inherited menu setup; it adds no items and
     * reports true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
