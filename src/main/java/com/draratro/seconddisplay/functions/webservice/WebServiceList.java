/*
 * Holds the web service entries in display order and adds lookup and removal by id, both scanning
 * the list from front to back.
 */
package com.draratro.seconddisplay.functions.webservice;

import java.util.ArrayList;

/**
 * An ArrayList class for WebServiceInfo objects.
 */
public class WebServiceList extends ArrayList<WebServiceInfo> {

	/**
	 * Find WebServiceInfo object by Id.
	 * @param id the Id of WebServiceInfo object.
	 * @return the WebServiceInfo object which has the specified Id, or null if no WebServiceInfo objects have the specified ID.
	 */
	WebServiceInfo findItemById(String id) {
		for (WebServiceInfo item : this) {
			// With duplicate ids, the first match wins.
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes WebServiceInfo object which has the specified ID from this object.
	 * @param id the ID of WebServiceInfo object.
	 * @return true if there is a WebServiceInfo with the specified ID.
	 */
	boolean remove(String id) {
		// The found item makes this call resolve to ArrayList.remove(Object); when no id matches,
		// that call receives null.
		return remove(findItemById(id));
	}
}
