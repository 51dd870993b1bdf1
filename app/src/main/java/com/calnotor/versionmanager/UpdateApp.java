/*
 * Downloads an Android package in the background, publishes byte progress through static fields of
 * VersionManager, and hands the file to the system installer. setContext must be called before
 * execute, because the context supplies the storage folder and starts the installer. Any exception
 * is logged and ends the task without a result.
 */
package com.calnotor.versionmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UpdateApp extends AsyncTask<String,Void,Void>{
	private Context context;
	
	public void setContext(Context context){
		this.context=context;
	}
	
	@Override
	protected Void doInBackground(String... arg0) {
         try{
        	 URL url = new URL(arg0[0]);
		     HttpURLConnection c = (HttpURLConnection) url.openConnection();
		     // Only one 302 is followed; if the second answer is anything other than 200, the
		     // download is skipped.
		     int code=c.getResponseCode();
		     if(code==HttpURLConnection.HTTP_MOVED_TEMP)
		     {
		    	 Map<String, List<String>> header= c.getHeaderFields();
		    	 url=new URL(header.get("Location").get(0));
		    	 c= (HttpURLConnection) url.openConnection();
		    	 code=c.getResponseCode();
		     }
		     if(code==HttpURLConnection.HTTP_OK){
		    	 // Progress counts this download from zero, also after an earlier one
		    	 VersionManager.Processing=0;
		    	 // Sets the denominator that VersionManager.UpdateProcessing divides by;
		    	 // getContentLength gives -1 when the server sends no length.
		    	 VersionManager.AppUpdateContentLength=c.getContentLength();
		    	 // The app's own folder on external storage: other apps cannot swap the package there
		    	 String PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
		    	 File file = new File(PATH);
		    	 file.mkdirs();
		    	 File outputFile = new File(file, "superAR.apk");
		    	 if(outputFile.exists()){
		    		 outputFile.delete();
		    	 }
		    	 FileOutputStream fos = new FileOutputStream(outputFile);
		    	 InputStream is = c.getInputStream();
		    	 byte[] buffer = new byte[1024];
		    	
		    	 int len1 = 0;
		    	 // Each chunk of up to 1024 bytes is added to Processing before it is written, so
		    	 // a caller polling UpdateProcessing sees the fraction rise toward 1.
		    	 while ((len1 = is.read(buffer)) != -1) {
		    		 VersionManager.Processing += len1;
		    		 fos.write(buffer, 0, len1);
		    	 }
		    	 fos.flush();
		    	 fos.close();
		    	 is.close();
		    	 // Hand the downloaded package to the system installer
		    	 Intent intent = new Intent(Intent.ACTION_VIEW);
		    	 intent.setDataAndType(Uri.fromFile(new File(PATH + "superAR.apk")), "application/vnd.android.package-archive");
		    	 // NEW_TASK is needed because the installer is started from an application
		    	 // context, not from an activity.
		    	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	 context.startActivity(intent);
		     }
         }
		 catch (Exception e) {
			 Log.e("UpdateAPP", "Update error! " + e.getMessage());
		 }
		 
         return null;
	}

}
