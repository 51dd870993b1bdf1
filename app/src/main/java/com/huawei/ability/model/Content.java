/*
 * Holds the fields of one catalog item as public values. Two static helpers turn numeric type
 * codes into localized labels from Locale. Only contentType and company start as "" instead of
 * null; the other fields start as null or false.
 */
package com.huawei.ability.model;

import com.huawei.ability.utils.Locale;

import java.util.Vector;

public class Content {
	
	public String senderID;
	
	public String catalogID;
	
	public String contentID;
	
	public String subcontentId;

	public String contentType;
	
	public String productId;
	
	public String company;
	
	public String title;
	
	public String info;
	
	public String singer;
	
	public String genre;
	
	public String duration;
	
	public boolean isPreview;
	
	public boolean isFreeListen;
	
	public String promoId;
	
	public String lyricUrl;
	
	public boolean isSDP;
	
	public String publishTime;
	
	public Vector buyTypeInfoList;
	
	public AttachInfo attachInfo;
	
	public Content() {
		contentType = "";
		company = "";
		lyricUrl = null;
	}
	
	 /**
	  * Codes "1", "2" and "3" map to the track, special and list resources. Any other code,
	  * including null, returns null.
	  */
	 public static String contentTypeStr(String _contentType) {
	    	if ("1".equals(_contentType)) {
	    		return Locale.getResource("track");
	    	} else if ("2".equals(_contentType)) {
	    		return Locale.getResource("special");
	    	} else if ("3".equals(_contentType)) {
	    		return Locale.getResource("list");
	    	} else {
	    		return null;
	    	}
	    }
	 
	 /**
	  * Source codes "1" to "4" map in turn to the track, ring, rbt and mv resources. Anything
	  * else, including null, returns null.
	  */
	 public static String srcTypeStr(String _srcType) {
			if ("3".equals(_srcType)) {
				return Locale.getResource("rbt");
			} else if ("1".equals(_srcType)) {
				return Locale.getResource("track");
			} else if ("2".equals(_srcType)) {
				return Locale.getResource("ring");
			} else if ("4".equals(_srcType)) {
				return Locale.getResource("mv");
			} else {
				return null;
			}
		}

}
