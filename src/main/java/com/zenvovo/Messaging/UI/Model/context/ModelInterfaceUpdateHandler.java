/*
 * Holds at most one InterfaceUpdateHandler and forwards whole-list, per-index or
 * per-index-with-object updates to it; each send is dropped until a handler is set.
 */
package com.zenvovo.Messaging.UI.Model.context;

import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;

public class ModelInterfaceUpdateHandler {
	private InterfaceUpdateHandler _interfaceUpdateHandler;

	/**
	 * Replaces any previous handler; passing null stops further updates.
	 */
	public void setUpdateHandler(InterfaceUpdateHandler updateHandler) {
		_interfaceUpdateHandler = updateHandler;
	}

	public void sendInterfaceUpdate() {
		if (_interfaceUpdateHandler != null) _interfaceUpdateHandler.onUpdate();
	}

	public void sendInterfaceUpdate(int index) {
		if (_interfaceUpdateHandler != null) _interfaceUpdateHandler.onUpdate(index);
	}

	public void sendInterfaceUpdate(int index, Object object) {
		if (_interfaceUpdateHandler != null) _interfaceUpdateHandler.onUpdate(index, object);
	}
}
