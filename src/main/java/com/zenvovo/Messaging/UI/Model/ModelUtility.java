/*
 * Static helpers for the messaging model: they read the self-info and domain stores to answer
 * multi-domain and self-identity checks, derive the distinct domains of a set of contacts, and
 * check password strength. The contact helpers share one rule: a contact counts only when its
 * domain info has a non-null, non-empty id, and domains are de-duplicated by that id's string
 * form.
 */
package com.zenvovo.Messaging.UI.Model;

import android.util.Log;

import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneDomainInfo;

import java.util.HashMap;
import java.util.Map;

public class ModelUtility {
	private final static String LOG_TAG = "ModelUtility";

	public static boolean isMultiDomain()
	{
		// True when the system reports federation or the domain list store holds more than two
		// entries; two entries alone give false.
		return ModelInterfaceSystem.isFederated() || DomainListStore.getInstance().getStoreCount() > 2;
	}

	public static int getNumberOfDomainIdentities()
	{
		return SelfInfoStore.getInstance().getNumberOfDomainIdentities();
	}

	/**
	 * Counts distinct domain ids: members in domains A, A and B give 2, and a null array gives 0.
	 */
	public static int getDomainCount(OneContact... groupMembers) {
		int nCnt = 0;
		
		if (groupMembers == null) {
			return 0;
		}
		
		Map<String, OneDomainInfo> domains = new HashMap<String, OneDomainInfo>();
		for (OneContact curMember : groupMembers) {
			OneDomainInfo domainInfo = curMember.getDomainInfo();
			
			// add the domain info to our unique list
			if (domainInfo.getDomainId() != null && domainInfo.getDomainId().length() > 0) {
				domains.put(domainInfo.getDomainId().toString(), domainInfo);
			}
		}
		
		// the count of unique domains
		nCnt = domains.size();
		
		return nCnt;
	}

	/**
	 * Unlike getDomainCount, this returns null rather than an empty result for a null or empty
	 * array, or when no member has a domain id; each entry is the OneDomainInfo of the last member
	 * seen for that id, in HashMap order.
	 */
	public static Object[] getDomains(OneContact... groupMembers) {
		Object[] domains = null;
		
		if (groupMembers == null || groupMembers.length == 0) {
			return domains;
		}
		
		Map<String, OneDomainInfo> domainMap = new HashMap<String, OneDomainInfo>();
		for (OneContact curMember : groupMembers) {
			OneDomainInfo domainInfo = curMember.getDomainInfo();
			
			// add the domain info to our unique list
			if (domainInfo.getDomainId() != null && domainInfo.getDomainId().length() > 0) {
				domainMap.put(domainInfo.getDomainId().toString(), domainInfo);
			} else {
				Log.d(LOG_TAG, "Contact has no associated domain");
			}
		}
		
		if (domainMap.size() > 0) {
			domains = domainMap.values().toArray();
		}
		
		return domains;
	}

	public static String getDomain(OneContact... groupMembers) {
		String domain = null;
		
		if (groupMembers == null || groupMembers.length == 0) {
			return domain;
		}
		
		for (OneContact curMember : groupMembers) {
			OneDomainInfo domainInfo = curMember.getDomainInfo();
			
			// first member with a domain wins
			if (domainInfo.getDomainId() != null && domainInfo.getDomainId().length() > 0) {
				domain = domainInfo.getDomainId().toString();
				break;
			}
		}
		
		return domain;
	}
	
	public static String getSelfId() {
		return SelfInfoStore.getInstance().getFwKey(); }

	public static boolean isSelf(String sUserKey )
	{
		if (sUserKey == null)
			return false;
		// A prefix match, so any key beginning with the self id counts as self.
		if ( sUserKey.startsWith( getSelfId() ))
			return true;
		return false;
	}

	/**
	 * Needs at least 8 characters, a digit and an uppercase letter: Abcdefg1 passes, abcdefg1
	 * fails.
	 */
	public static boolean isValidPassword(final String password) {
	    int sLen = password.length();
	    // Check length first...
	    if (sLen < 8) {
	        return false;
	    }

	    boolean hasDigit = password.matches(".*\\d.*"); // Check for number
	    boolean hasUpperCase = false;

	    for(int nCnt=0; nCnt < sLen; nCnt++) {
	        if (Character.isUpperCase(password.charAt(nCnt))) {
	            hasUpperCase = true; // Check for Uppercase
	            break;
	        }
	    }

	    return hasDigit && hasUpperCase;
	}
}
