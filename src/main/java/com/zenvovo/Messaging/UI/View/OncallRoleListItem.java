/*
 * Renders one on-call role summary row. It shows the role's name, the icon and name of the
 * directory looked up by the node's domain in DomainListStore, and the assignee names joined with
 * "; ", or an unassigned marker when there are none.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.OncallListStore;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;

public class OncallRoleListItem extends ListItemBase
{
  public OncallRoleListItem(Context context) {
    super(context);
    setLayoutId(R.layout.oncall_list_item);
  }

  @Override
  public View getView(Context context, Object data) {
    View v = _layoutInflator.inflate(R.layout.oncall_list_item, null);
    return v;
  }

  @Override
  public int getType(Object data) {
    // Every item reports view type 2.
    return 2;
  }

  @Override
  public void setupItem(View view, Object data) {
    final OncallListStore.OncallNode oncallNode = (OncallListStore.OncallNode)data;

    TextView roleName = (TextView)view.findViewById(R.id.role_name);
    roleName.setText(oncallNode.displayName);

    OneDirectory oneDirectory = (OneDirectory) DomainListStore.getInstance().getItemFromStore(oncallNode.domain);
    // When the domain is not in the store, the icon and directory name are left as the view
    // already had them.
    if (oneDirectory != null) {
      ImageView directoryIcon = (ImageView) view.findViewById(R.id.role_directory_icon);
      directoryIcon.setImageBitmap(oneDirectory.getIconBitmap());

      TextView directoryName = (TextView) view.findViewById(R.id.role_directory_name);
      directoryName.setText(oneDirectory.getDisplayName());
    }

    // display the role's assignee names
    TextView assigneeNames = (TextView) view.findViewById(R.id.assignee_names);
    String[] names = oncallNode.getAssigneeNames();
    if(names == null || names.length == 0) {
      assigneeNames.setText(_context.getResources().getString(R.string.oncall_unassigned_role_marker));
    } else {
      // For example, the names {"A", "B"} display as "A; B".
      String combined = TextUtils.join("; ", names);
      assigneeNames.setText(combined);
    }
  }
}
