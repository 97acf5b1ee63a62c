/*
 * Callbacks for search text edits, submission and cancellation; the boolean results report whether
 * the event was handled.
 */
package com.zenvovo.compatibility;

public interface OnTextListener
{
    public boolean onQueryTextChange(String newText);
    public boolean onQueryTextSubmit(String query);
    public void onQueryTextCancelled();
}
