/*
 * Holds a widget's placement as public fields (id, index, page, x and y), with a text form that
 * joins them by "::" and ends with ";;", and a field-by-field equality test.
 */
package com.huawei.ability.storage;

public class Profile {
	public String widgetID = "";
	public int    pageID   =  0 ;
	public int    i_x      =  0 ;
	public int    i_y      =  0 ;
	public int    index    =  0 ;
	public Profile(String id, int idx, int page, int x, int y) {
		widgetID = id; index = idx; pageID = page; i_x = x ; i_y = y ;
	}
	public String toString() {
		return new StringBuffer().append(index).append("::")
								 .append(widgetID).append("::") .append(pageID).append("::")
								 .append(i_x) .append("::") .append(i_y) .append("::").append(";;").toString();
	}
	/**
	 * The widget id is compared by string content and the four numbers exactly; a null argument
	 * gives false.
	 */
	public boolean equals(Profile profile) {
		return (profile != null && profile.widgetID.equals(widgetID)
				                && profile.index    == index
				                && profile.pageID   == pageID
				                && profile.i_x      == i_x
				                && profile.i_y      == i_y);
	}
}
