/*
 * Pairs a title string with an id string, both passed to the constructor.
 */
package com.welnetix.weiyi.model;

public class ChooseItem {

	public String title;
	public String id;

	public ChooseItem(String title, String id) {
		this.title = title;
		this.id = id;
	}

}
