/*
 * Maps file extensions to the media formats the device reports it can play. It also splits URLs
 * into parts so that a file's extension can be turned back into a MIME type. getSupportedTypes
 * must run first: it asks the Mobile Media API for every supported content type and fills a shared
 * static list of lower-case extensions, which isSupportedMediaType then searches. guessContentType
 * takes the file-name part that splitURL produces, reads its extension and picks a MIME type from
 * a fixed table, whatever the device reported.
 */
package com.huawei.ability.mediaplayer;

import java.util.Vector;

import javax.microedition.media.Manager;

public class MediaTool {

	/**
	 * Holds lower-case extensions and is filled only by getSupportedTypes. It may hold duplicates,
	 * which contains ignores. It stays empty until that method runs, so every lookup before then
	 * returns false.
	 */
	private static Vector supportedTypes = new Vector();


	/**
	 * The argument is lower-cased before the search, so "MP3" matches "mp3". A null argument
	 * throws NullPointerException.
	 */
	public static boolean isSupportedMediaType(String mediaType) {
		return supportedTypes.contains(mediaType.toLowerCase());
	}

	/**
	 * Each call appends without clearing, so repeated calls only add duplicates. A null protocol
	 * asks Manager for the content types of all protocols.
	 */
	public static void getSupportedTypes() {
		String[] supportedContentTypes = Manager.getSupportedContentTypes(null);

		// mp3 is listed even when the device reports no MPEG audio type.
		supportedTypes.addElement("mp3");

		for (int i = 0; i < supportedContentTypes.length; i++) {
			if ("audio/mpeg".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp3");
				supportedTypes.addElement("mpg");
				supportedTypes.addElement("mpa");

			} else if ("audio/mpeg3".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp3");

			} else if ("audio/aac".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("aac");

			} else if ("audio/x-aac".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("aac");

			} else if ("audio/mp3".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp3");

			} else if ("audio/x-mpeg".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp3");

			} else if ("audio/mp4".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp4");

			} else if ("audio/x-m4a".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("m4a");

			} else if ("audio/3gpp".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("3gp");
				supportedTypes.addElement("3gpp");
			} else if ("audio/3gpp2".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("3gp");
				supportedTypes.addElement("3gpp");
			} else if ("audio/vnd.rn-realaudio".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("rm");
			} else if ("audio/midi".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mid");
				supportedTypes.addElement("midi");
				supportedTypes.addElement("kar");
			} else if ("audio/wav".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("wav");
			} else if ("audio/x-wav".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("wav");

			} else if ("audio/x-mpeg".equalsIgnoreCase(supportedContentTypes[i])) {

				supportedTypes.addElement("mp3");

			} else if ("audio/wma".equalsIgnoreCase(supportedContentTypes[i])) {

				supportedTypes.addElement("wma");

			} else if ("audio/wmv".equalsIgnoreCase(supportedContentTypes[i])) {

				supportedTypes.addElement("wmv");

			} else if ("video/mpeg".equalsIgnoreCase(supportedContentTypes[i])) {
				// Reporting video/mpeg alone enables six extensions, among them avi and mp3.
				supportedTypes.addElement("mpg");
				supportedTypes.addElement("mpeg");
				supportedTypes.addElement("mpa");
				supportedTypes.addElement("avi");
				supportedTypes.addElement("mp3");
				supportedTypes.addElement("mpe");
			} else if ("video/x-mpeg".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp3");
			} else if ("video/3gpp".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("3gp");

			} else if ("audio/mp4".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp4");
				supportedTypes.addElement("mpg4");
				supportedTypes.addElement("m4a");
			} else if ("video/mp4".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mp4");
				supportedTypes.addElement("mpg4");
			} else if ("audio/amr".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("amr");
			} else if ("audio/x-amr".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("amr");
			} else if ("audio/mmf".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("mmf");
			} else if ("audio/amr-wb".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("awb");
			} else if ("video/quicktime".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("qt");
			} else if ("audio/imelody".equalsIgnoreCase(supportedContentTypes[i])) {
				supportedTypes.addElement("imy");
			}

		}

	}


	/**
	 * Returns "" when the file name has no dot or its extension is not in the table below. The
	 * match ignores case because the extension is lower-cased: "f.MP3" gives "mp3" and then
	 * "audio/mpeg". Unlike the other methods, this one needs an instance. URLErrorException from
	 * splitURL passes through.
	 */
	public String guessContentType(String url) throws URLErrorException {
		String result = "";

		String[] returnCode = splitURL(url);
		String fileName = "";
		int n;

		// Index 4 of splitURL's result is the file name. The last dot is used, so "a.b.wav" yields
		// "wav".
		n = returnCode[4].lastIndexOf('.');
		if (n >= 0) {
			fileName = returnCode[4].substring(n + 1).toLowerCase();
		}

		// avi maps to video/mpeg, the same type under which getSupportedTypes enables avi.
		if (fileName.equals("mpg") == true || fileName.equals("avi") == true) {
			result = "video/mpeg";
		} else if (fileName.equals("mp3") == true) {
			result = "audio/mpeg";
		} else if (fileName.equals("mid") == true
				|| fileName.equals("kar") == true) {
			result = "audio/midi";
		} else if (fileName.equals("wav") == true) {

			result = "audio/x-wav";
		} else if (fileName.equals("jts") == true) {
			result = "audio/x-tone-seq";

		} else if (fileName.equals("amr") == true) {

			result = "audio/amr";
		} else if (fileName.equals("awb") == true) {

			result = "audio/amr-wb";
		}

		return result;
	}


public static String[] splitURL(String url) throws URLErrorException {
    int n = -1;

    StringBuffer buf = new StringBuffer(url);

    String[] result = new String[6];

    for (int i = 0; i <= 5; i++) {
      result[i] = "";
    }

    // The first colon ends the protocol, and a colon at index 0 is rejected. With no colon the
    // protocol stays "" and the whole string is parsed as a path.
    if ((n = url.indexOf(":")) > 0) {
      result[0] = url.substring(0, n);
      buf.delete(0, n + 1);

    } else if (n == 0) {
      throw (new URLErrorException("url format error - protocol"));
    }

    
    // Host and port are parsed only after a leading "//", and the length check requires something
    // after the two slashes.
    if ((buf.length() > 2) && (buf.charAt(0) == '/') && (buf.charAt(1) == '/')) {

      buf.delete(0, 2);
     
      n = buf.toString().indexOf('/');
     
      // With no further slash, the whole remainder is the host and optional port.
      if (n < 0) {
          n = buf.length();
      }
      
      int p = -1;
     
      // The port's colon is looked for in the host part only, so "///E:/a.mp3" has no port.
      if ((p = buf.toString().substring(0, n).indexOf(':')) >= 0) {

        if (p > n) {
          throw (new URLErrorException("url format error - port"));
        }
       
        result[2] = buf.toString().substring(p + 1, n);
      } else {
        
          // With no colon, the host runs up to the slash.
          p = n; 
      }
     
      result[1] = buf.toString().substring(0, p);
      // Deletes only up to the slash, so the remaining path keeps its leading slash.
      buf.delete(0, n);
    }

    if (buf.length() > 0) {
        String str = buf.toString(); 
        // A last slash at index 0 leaves the path "" with the file after it. With no slash, n is
        // -1 and the whole string becomes the file name.
        if ((n = str.lastIndexOf('/')) > 0) {
          
           result[3] = str.substring(0, n); 
        }
        // A trailing slash leaves the file name and fragment empty.
        if (n < (str.length() - 1)) {
          str = str.substring(n + 1, str.length());
          
          int p = -1;
          
          if ((p = str.indexOf("#")) >= 0) {
        	
            result[4] = str.substring(0, p);
            result[5] = str.substring(p + 1);
          } else {
        
              result[4] = str;
          }
        }
    } 
	 
    return result;
  }



}
