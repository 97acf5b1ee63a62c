/*
 * Renders one on-call list node. Role nodes (type "R") expand into a nested list of assignee rows,
 * with actions to message all assignees, add one, and remove or reassign each one. Other nodes
 * show a forward button and, when tapped, hand the node to the shared OncallListStore. Assignment
 * changes go through ApplicationInterface.assignOncallRole with this item as the callback, and
 * onActionCallback turns failure codes into toasts. SelectedAssigneeHandler carries the role key
 * and the key of the contact being replaced through the contact picker activity and back.
 */
package com.zenvovo.Messaging.UI.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.SelectContacts;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.OncallListStore;
import com.zenvovo.Messaging.UI.Model.context.store.OneContactFactory;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.compose.ComposeController;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;

public class OncallNodeItem extends ContactItemBase implements ApplicationInterface.ApplicationActionCallback {
  /**
   * Tag key under which the ContactItemBase view holder is cached on each row.
   */
  private static final int TAG_ID_VIEWS = R.id.contact_item_root;

  public OncallNodeItem(Context context) {
    super(context);
  }

  @Override
  public View getView(Context context, Object data) {
    // Ignores _layoutId and always inflates the on-call node layout.
    return _layoutInflator.inflate(R.layout.oncall_node_item, null);
  }

  @Override
  public void setupItem(View view, Object data) {
    // A null view or null data leaves the row untouched.
    if (!checkForNull(view, data)) {
      final OncallListStore.OncallNode oncallNode = (OncallListStore.OncallNode) data;
      _contactViewTag = (ContactItemBase.ListItemViewTag) view.getTag(TAG_ID_VIEWS);
      if (_contactViewTag == null) {
        _contactViewTag = new ContactItemBase.ListItemViewTag(view);
        view.setTag(TAG_ID_VIEWS, _contactViewTag);
      }

      String displayName = oncallNode.displayName;
      // A null name becomes "", and with no highlight text that hides the name field, since
      // setViewTextHighlight hides empty text by default.
      setViewTextHighlight((TextView) _contactViewTag._contactName, displayName == null ? "" : displayName, null);

      View tappableView = view.findViewById(R.id.contact_item_tappable);
      View forwardButton = view.findViewById(R.id.forward);
      View extraGroup = view.findViewById(R.id.extra_group);
      View sendMsgButton = view.findViewById(R.id.send_Msg_button);
      final ViewGroup childrenGroup = (ViewGroup) view.findViewById(R.id.extra_children_group);
      // A recycled row may still hold the assignee rows of a previous node; clearing them stops
      // the rows from piling up.
      childrenGroup.removeAllViews();
      final View addButton = view.findViewById(R.id.add_assignee_button);

      if ("R".equals(oncallNode.type)) {  // roles are specially handled by displaying a list of assignees
        forwardButton.setVisibility(View.GONE);
        tappableView.setOnClickListener(null);  // the actual assignee handling is done in the assignee list items
        extraGroup.setVisibility(View.VISIBLE);

        sendMsgButton.setVisibility(View.VISIBLE);
        sendMsgButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The keys are read when the button is tapped, so they match the node's assignees at
            // that moment.
            final String[] assigneeKeys = oncallNode.getAssigneeKeys();

            final OneContact self = SelfInfoStore.getInstance().getContact();
            if (self != null && self.isOffline()) {
              // Only an offline self contact gets the offline dialog; this cast requires the
              // context to be a FragmentActivity.
              final FragmentManager fm = ((FragmentActivity)_context).getSupportFragmentManager();
              ComposeOfflineDialogFragment composeDialog = new ComposeOfflineDialogFragment();
              composeDialog.show(fm, "compose_offline_fragment");

            } else {
              Intent composeIntent = new Intent(_context, ComposeMessage.class);
              composeIntent.putExtra("contacts", assigneeKeys);
              _context.startActivity(composeIntent);
            }
          }
        });

        for (Object nodeKey : oncallNode.children) {
          // Each child key is resolved to a contact key through the on-call list, then to minimal
          // contact attributes. A child with no attributes (null) gets no assignee row.
          final Object contactKey = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Oncall-List", nodeKey, "Contact_Key");
          final Object[] data2 = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("All-Contacts", contactKey, IPyResource.CONTACT_min);

          if (data2 != null) {
            // data2 is captured for the handlers below, which use data2[1] as the key of the
            // assignee being removed or replaced.
            final OneContact oneContact = OneContactFactory.createOneContact(contactKey, IPyResource.CONTACT_min, data2);

            View assigneeView = _layoutInflator.inflate(R.layout.oncall_assignee, null);
            childrenGroup.addView(assigneeView);

            // set the assignee name, title and specialty, if specialty defined
            TextView assigneeNameView = (TextView) assigneeView.findViewById(R.id.contact_item_name);
            assigneeNameView.setText(oneContact.getDisplayName());
            TextView titleView = (TextView) assigneeView.findViewById(R.id.assignee_title);
            titleView.setText(oneContact.getRole());
            // Title and specialty equal to the contact's default placeholder string are hidden
            // rather than shown.
            if (OneContact.DefaultEmptyString.equals(titleView.getText())) {
              titleView.setVisibility(View.GONE);
            } else {
              titleView.setVisibility(View.VISIBLE);
            }

            TextView specialtyView = (TextView) assigneeView.findViewById(R.id.assignee_specialty);
            specialtyView.setText(oneContact.getSpecialty());
            if (OneContact.DefaultEmptyString.equals(specialtyView.getText())) {
              specialtyView.setVisibility(View.GONE);
            } else {
              specialtyView.setVisibility(View.VISIBLE);
            }

            // set the assignee's availability icon
            ImageView availabilityIconView = (ImageView) assigneeView.findViewById(R.id.contact_item_presence);
            Drawable availabilityDrawable = oneContact.getAvailabilityDrawable(_context);
            availabilityIconView.setImageDrawable(availabilityDrawable);

            View actionBtn = assigneeView.findViewById(R.id.contact_action_button);
            actionBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                int options_list_id;
                // When the child count is at or below minChildren, the shorter option list is
                // used. For example, minChildren 1 with one child gives
                // oncall_assignee_min_options.
                if (oncallNode.minChildren >= oncallNode.children.length) {
                  options_list_id = R.array.oncall_assignee_min_options;
                } else {
                  options_list_id = R.array.oncall_assignee_options;
                }

                final String[] options = _context.getResources().getStringArray(options_list_id);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
                dialogBuilder.setTitle(_context.getResources().getString(R.string.assignee_option));
                dialogBuilder.setAdapter(new ComposeController.OptionsDialogAdapter(_context, options), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    final String option = options[which];
                    // The chosen option is matched by its displayed text against string resources;
                    // an option matching neither does nothing.
                    if (_context.getString(R.string.remove_assignee).equals(option)) {
                      // A null new assignee asks for data2[1] to be removed from the role without
                      // a replacement.
                      ApplicationInterface.assignOncallRole(OncallNodeItem.this, oncallNode.key, data2[1].toString(), null);

                    } else if (_context.getString(R.string.reassign_role).equals(option)) {
                      // The result handler is registered before the picker starts, so the contact
                      // picked there replaces data2[1] in this role.
                      SelectContacts.SetupResultHandler(new SelectedAssigneeHandler(oncallNode.key.toString(), data2[1].toString(), OncallNodeItem.this));
                      Intent intent = new Intent(_context, SelectContacts.class);
                      intent.putExtra("activity_title", "Reassign Role");
                      intent.putExtra("search_domain", oncallNode.domain);
                      _context.startActivity(intent);
                    }
                  }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
              }
            });

            // when the assignee is tapped, show the assignee's info
            assigneeView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ContactInfo.showContact(_context, oneContact);
              }
            });
          }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A null replacee key means the picked contact is added to the role and no one is
            // replaced.
            SelectContacts.SetupResultHandler(new SelectedAssigneeHandler(oncallNode.key, null, OncallNodeItem.this));
            Intent intent = new Intent(_context, SelectContacts.class);
            intent.putExtra("activity_title", "Assign Role");
            intent.putExtra("search_domain", oncallNode.domain);
            _context.startActivity(intent);
          }
        });

      } else {    // non-role nodes display the forward button and change list on tap
        forwardButton.setVisibility(View.VISIBLE);
        extraGroup.setVisibility(View.GONE);
        sendMsgButton.setVisibility(View.GONE);
        tappableView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final OncallListStore oncallListStore = OncallListStore.getInstance();
            oncallListStore.anchor(oncallNode);
          }
        });
        // Cleared so a recycled row that once showed a role does not keep its add handler.
        addButton.setOnClickListener(null);
      }
    }
  }

  @Override
  public void onActionCallback(String action_id, Object... data) {
    // Results arrive wrapped: a non-empty data is replaced by its first element, cast to Object[].
    if (data != null) {
      // the results arrive as an array in the first argument
      if (data.length > 0) {
        data = (Object[]) data[0];
      }
    }

    if ("assign-oncall-role".equals(action_id)) {
      Log.v("assign-oncall-role", data[0].toString());

      // Any result other than "failed" is only logged. For example, a result of {"failed",
      // "error_group_key"} shows error_group_key, and unknown codes keep the catch-all message.
      if ("failed".equals(data[0].toString())) {
        int errorMessage = R.string.error_role_assignment_catch_all;

        switch(data[1].toString()) {
          case "error_not_a_child":
            errorMessage = R.string.error_not_a_child;
            break;
          case "error_not_same_domain":
            errorMessage = R.string.error_not_same_domain;
            break;
          case "error_already_assigned":
            errorMessage = R.string.error_already_assigned;
            break;
          case "error_group_key":
            errorMessage = R.string.error_group_key;
            break;
          case "error_mandatory_assignee":
            errorMessage = R.string.error_mandatory_assignee;
            break;
        }

        Toast toast = Toast.makeText(_context, _context.getResources().getString(errorMessage), Toast.LENGTH_LONG );
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    }
  }

  /**
   * Static, so it keeps no row or view, only the two keys and the callback. A null result sends
   * nothing and returns false; otherwise the picked contact's fw key is passed to
   * assignOncallRole.
   */
  static class SelectedAssigneeHandler implements SelectContacts.iResultHandler {
    private String _roleKey;
    private String _replaceeKey;
    private ApplicationInterface.ApplicationActionCallback _actionCallback;

    public SelectedAssigneeHandler(String roleKey, String replaceeKey, ApplicationInterface.ApplicationActionCallback actionCallback) {
      _actionCallback = actionCallback;
      _roleKey = roleKey;
      _replaceeKey = replaceeKey;
    }

    @Override
    public boolean handleResult(Object result) {
      if (result != null) {
        final OneContact oneContact = (OneContact) result;
        ApplicationInterface.assignOncallRole(_actionCallback, _roleKey, _replaceeKey, oneContact.getFwKey());
        return true;
      }
      return false;
    }
  }
}
