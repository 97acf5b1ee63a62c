/*
 * Holds a user name and password pair; the no-argument form starts from fixed defaults and takes
 * the user name from ApplicationInterface.getAccountUsername() whenever that returns non-null.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;

public class AccountCredentials {

	public String _userName;
	public String _password;
	
	public AccountCredentials() {
		_userName = "username";
		_password = "password";
		
		String username =  ApplicationInterface.getAccountUsername();
		
		if( username != null ) {
			
			_userName = username;
		}
	}
	
	public AccountCredentials(String strUserName, String strPassword) {
		
		_userName = strUserName;
		_password = strPassword;
	}
}
