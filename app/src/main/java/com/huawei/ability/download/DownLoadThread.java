/*
 * Downloads one file over HTTP on its own thread into local storage and reports progress and
 * outcome through a DownLoadThreadListener. Either constructor normalizes the URL and fixes the
 * local target path, then run calls download. download resumes from taskInfo.downloadSize with a
 * Range header, copies the body in 512-byte chunks and keeps the shared DownLoadTaskInfo's size,
 * percent and used time current. cancelTask or setNeedRun(false) clears isNeedRun, which the copy
 * loop checks after each chunk, so a stop takes effect between reads. Failures thrown during the
 * transfer go to faceDownloadException, which records why on the task info before reporting "-1".
 */
package com.huawei.ability.download;

import com.huawei.ability.config.DataHandler;
import com.huawei.ability.encrypt.FileEncrypt;
import com.huawei.ability.filemanager.FileBrowserManager;
import com.huawei.ability.utils.Properties;
import com.huawei.ability.utils.ResourceStreamUtil;
import com.huawei.ability.utils.TimeFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

public class DownLoadThread extends Thread implements HttpListener {
    public static final String 		TAG = "DownLoadThread";
    public static final String 		HTTP_PREVIEW_DIR = "";
    private static final int 		MAX_SIZE = 1024;
    private DownLoadTaskInfo 		taskInfo;
    private DownLoadThreadListener 	listener;
    private String 					tempFileName;
    private String 					tempUrl;
    private String 					fileName;
    private int 					tempType;
    private int 					type;

    public String 					httpPreviewFileName;
    public boolean 					finish;
    /**
     * False while download holds the HTTP and file connections; the finally block sets it back to
     * true whatever happened.
     */
    public boolean 					isCloseedStream = true;
    private boolean 				isHttpPreview = false;
    private boolean 				downFlag = false;
    private long 					endTime = 0;
    private boolean 				isNeedRun = true;
    private boolean 				isFromOMA = false;
    private String					notifyURI = null;
    private long startTime = 0;
    /**
     * Compared with equals against the server's resultCode header, trailing space included; either
     * value makes download report "9".
     */
    private static final String 	INVALID_URL = "1998 ";
    private static final String     INVALID_PURCHASE = "10007 ";

    public DownLoadThread(String url, int type, int taskID, DownLoadThreadListener listener) {
    	if (url.length() < 7) {
    		url = new StringBuffer().append("http://").append(url).toString();
    	}
    	url = new StringBuffer().append(url.substring(0, 4).toLowerCase()).append(url.substring(4)).toString();
        taskInfo = new DownLoadTaskInfo();
        taskInfo.url = url;
        taskInfo.taskID = taskID;
        tempUrl = taskInfo.url;
        // saved straight into the download folder under the URL's file name
        taskInfo.showName = fileName = FileBrowserManager.getFileName(url);
        taskInfo.fileUrl = tempFileName = DataHandler.downloadPath + fileName;
        this.type = type;
        this.listener = listener;
    }


    /**
     * Rebuilds a thread for an existing task: state becomes 1 and type is 0, so
     * faceDownloadException inspects the file and storage on failure.
     */
    public DownLoadThread(DownLoadTaskInfo taskInfo, DownLoadThreadListener listener, boolean downFlag) {
        if (taskInfo.url.length() < 7) {
    		taskInfo.url = new StringBuffer().append("http://").append(taskInfo.url).toString();
    	}
    	taskInfo.url = new StringBuffer().append(taskInfo.url.substring(0, 4).toLowerCase()).append(taskInfo.url.substring(4)).toString();
    	this.downFlag = downFlag;
        this.taskInfo = taskInfo;
        this.taskInfo.state = 1;
        tempUrl = taskInfo.url;
        fileName = this.taskInfo.showName;
        if (downFlag) {
        	tempFileName = new StringBuffer().append(this.taskInfo.fileUrl.substring(0, this.taskInfo.fileUrl.lastIndexOf('/')+1)).append(DataHandler.tempPrefix).append(fileName).toString();
        } else {
        	tempFileName = this.taskInfo.fileUrl;
        }

        this.listener = listener;
        type = 0;

    }

    /**
     * Adds the time since run started to usedTime; the copy loop stops after its current read, and
     * download then reports nothing. Always returns true.
     */
    public boolean cancelTask() {
    	isNeedRun = false;
    	endTime = System.currentTimeMillis();
    	taskInfo.usedTime += (endTime-startTime);
    	return true;
    }
    /**
     * 本下载例步为http协议。负责与目标URL建立连接，检查返回状态码，向listener报告终止异常，向目标URL获取数据并写入本地，写入过程中报告执行情况。
     */
	private int download() {
        HttpConnection hc = null;
        InputConnection inPut = null;
        InputStream in = null;
        OutputStream out = null;
        FileConnection fileConn = null;
        byte[] data = new byte[0];
    	try {
	    	isCloseedStream = false;
            hc = (HttpConnection) Connector.open(tempUrl ,Connector.READ_WRITE,true);
            hc.setRequestProperty("Accept","*/*");
            hc.setRequestProperty("Content-Type","text/xml");
            /*
             * modle-id是手机的型号识别号。
             */
            hc.setRequestProperty("x-hw-modle-id", "");
            hc.setRequestProperty("timestamp", dealWithTimeStamp());
            // A Range header is sent only when both the bytes already saved and the total are
            // known, e.g. downloadSize 1000 and size 5000 give "bytes=1000-5000".
            if (taskInfo.downloadSize > 0) {
            	if (taskInfo.size > 0) {
                	hc.setRequestProperty("Range","bytes="+taskInfo.downloadSize+'-'+taskInfo.size);
            	}
            }
            int code = hc.getResponseCode();
            taskInfo.canControl = true;
    		long len = 0;
    		int readedLength = 0;
    		if (code == HttpConnection.HTTP_OK || code == HttpConnection.HTTP_PARTIAL) {
    			// A 200 answer is the whole file, also to a Range request: it is written from the start
    			if (code == HttpConnection.HTTP_OK) {
    				taskInfo.downloadSize = 0;
    			}
    			// getLength returns -1 when the server sends no Content-Length.
    			len = ((ContentConnection)hc).getLength();
                String contentType = null;
                try {
	                contentType = hc.getHeaderField("Content-Type").toLowerCase();
                } catch (Exception e) {
                	// 没有Content-Type时使用默认后缀
                }
                String suffix = null;
                if (contentType != null) {
                	suffix = getPostFix(contentType);
	                // A header such as "audio/mpeg; charset=x" has no exact entry, so the part
	                // before ';' is looked up again.
	                if (suffix == null && contentType.indexOf(";") != -1) {
	                	suffix = getPostFix(contentType.substring(0, contentType.indexOf(";")));
	                }
                }
                if (suffix == null) {
                	suffix = ".mp3";
                }
                // Cuts the name at the first occurrence of the suffix, so "a.mp3" becomes "a"; the
                // suffix is added back only when the final name is built.
                if (tempFileName.endsWith(suffix)) {
                	tempFileName = tempFileName.substring(0, tempFileName.indexOf(suffix));
                }
                FileBrowserManager.makeDir(FileBrowserManager.getFatherPath(tempFileName));
				fileConn = (FileConnection) Connector.open(tempFileName, Connector.READ_WRITE);
                if (!fileConn.exists()) {
                	fileConn.create();
                }
    			// Writing starts at downloadSize, so a 206 answer appends to the saved bytes while
    			// a 200 answer, which zeroed downloadSize above, overwrites from the start.
    			out = fileConn.openOutputStream(taskInfo.downloadSize);
    			// Without a length the total is read after '/' in Content-Range, e.g. "bytes
    			// 1000-4999/5000" gives 5000.
    			if (len < 0) {
        			String crs = hc.getHeaderField("Content-Range");
        			if (crs != null) {
        				int i = crs.indexOf('/');
        				if (i != -1) {
        					crs = crs.substring(i+1,crs.length());
        					taskInfo.size = Long.parseLong(crs.trim());
        				}
        			}
        		}
    			// 断点续传时Content-Length只是剩余部分的长度
    			if(taskInfo.size == 0 && len>0){
    				// Only fills size when it is still unknown: 4000 remaining bytes after 1000
    				// saved gives a size of 5000.
    				taskInfo.size = len+taskInfo.downloadSize;
    			}
    			if (DownLoadTaskManager.getInstance().isHaveFreeMemory(taskInfo.fileUrl, taskInfo.taskID, taskInfo.size)){
        			inPut = (InputConnection)hc;
        			in = inPut.openInputStream();
        			taskInfo.playUrl = tempFileName;
        			// Local copies let the loop compute used time as the time stored before this
        			// run plus the time since startTime.
        			long downloadSize = taskInfo.downloadSize;
        			byte[]buf = new byte[512];
        			long usedTime = taskInfo.usedTime;
        			// 类型1的文件不能超过50K（歌词文件除外）
        			if (type == 1) {
        				// Type 1 files over 51200 bytes fail with "10" before anything is read
        				// unless the URL contains ".lrc".
        				if (((len > 50*1024 || taskInfo.size > 50*1024) && (tempUrl.indexOf(".lrc") == -1))) {
        	        		listener.onDownFinished(false, "10", taskInfo.taskID, null);
        	        		return -1;
        				}
        			}
        			do {
                    	readedLength =  in.read(buf, 0, 512);
        				if (readedLength != -1) {
        					out.write(buf, 0, readedLength);
        					// Progress is reported only when the total is known; the percent is
        					// computed in long, e.g. 2560 * 100 / 5120 = 50.
        					if (taskInfo.size > 0) {
        						downloadSize += readedLength;
                				taskInfo.downloadSize = downloadSize;
        						long fsize = downloadSize * 100;
            					taskInfo.percent = (int)(fsize/taskInfo.size);
            					long temp4 = System.currentTimeMillis();
            					
            					taskInfo.usedTime = usedTime + (temp4 - startTime);
            					listener.onProcess(taskInfo);
            				}
        				}
        			} while (readedLength !=-1 && isNeedRun);
        			// Reached with isNeedRun true only when the stream ended; a cancelled transfer
        			// skips the finish report and returns 0.
        			if (isNeedRun) {
        				endTime = System.currentTimeMillis();
        				taskInfo.usedTime = usedTime + (endTime - startTime);
        			
        			if(downFlag) {
        			FileConnection dir = null;
        			// 等待正在播放的该任务结束
        			while(DataHandler.isNeedPlay&&DataHandler.playInfo == taskInfo&& DataHandler.downAndPlayTaskID==taskInfo.taskID){
        				// Polls once a second until the player no longer holds this task.
        				Thread.sleep(1000);
        			}
        			dir = (FileConnection)Connector.open(FileBrowserManager.getFatherPath(tempFileName));
        			// 如果文件名称中有后缀则去掉此后缀。
        			if(fileName.endsWith(suffix)){
        				fileName = fileName.substring(0,fileName.indexOf(suffix));
        			}            			
        			// 目录中已有同名文件时，以[n]编号区分
        			int existCount = 0;
        			// If "song.mp3" exists, the "song[*].mp3" listing is rescanned from the start
        			// each time "song[n].mp3" is found, with n counting up from 1. With song.mp3,
        			// song[1].mp3 and song[2].mp3 present, the name becomes song[3].mp3.
        			if (dir.list(new StringBuffer().append(fileName).append(suffix).toString(), false).hasMoreElements()) {
        				Enumeration temp = dir.list(new StringBuffer().append(fileName).append("[*]").append(suffix).toString(), false);
        				existCount = 1;
        				while (temp.hasMoreElements()) {
        					String string = (String)temp.nextElement();
        					if (string.equals(new StringBuffer().append(fileName).append("[").append(existCount).append("]").append(suffix).toString())) {
        						existCount++;
        						temp = dir.list(new StringBuffer().append(fileName).append("[*]").append(suffix).toString(), false);
        					}
        				}
        			}
        			String finishName = (existCount!=0)?(new StringBuffer().append(fileName).append("[").append(existCount).append("]").append(suffix).toString()):(new StringBuffer().append(fileName).append(suffix).toString());
        			if (!isHttpPreview) {
	                		// the temp file is complete once its stream is closed
	                		out.close();
	                		out = null;
	                		// The encrypted copy goes into the temp file's folder under
	                		// finishName. On success the temp file is deleted and finishUrl points
	                		// at the copy; otherwise finishUrl points at the temp file itself.
	                		if (FileEncrypt.encryptFile(fileConn, new StringBuffer().append("file://").append(fileConn.getPath()).append(finishName).toString())) {
	                			fileConn.delete();
	                			taskInfo.finishUrl = new StringBuffer().append("file://").append(fileConn.getPath()).append(finishName).toString();
	                		} else {
	                			taskInfo.finishUrl =  new StringBuffer().append("file://").append(fileConn.getPath()).append(fileConn.getName()).toString();	
	                		}
        			}
        			}
        			// data is still the empty array created at the top of the method.
        			listener.onDownFinished(true, "0", taskInfo.taskID, data);
        			finish = true;
        			httpPreviewFileName = taskInfo.finishUrl;
        			}
        		} else {
        			// Set before the "10" report so the caller can tell missing storage from the
        			// size limit, which also reports "10".
        			taskInfo.hasFreeStorage = false;
        			listener.onDownFinished(false, "10", taskInfo.taskID, null);
        			return -1;
        		}
    		} else {
    			// Any status other than 200 or 206 fails: the resultCode header may turn it into
    			// "9", otherwise the status itself, such as "404", is reported.
    			String resultCode = hc.getHeaderField("resultCode");
    			if (resultCode != null && (resultCode.equals(INVALID_URL) || resultCode.equals(INVALID_PURCHASE))) {
    				// 此处先直接报版权错误
    				listener.onDownFinished(false, "9", taskInfo.taskID, null);
    				return -1;
    			}
    			endTime = System.currentTimeMillis();
    			taskInfo.usedTime += (endTime - startTime);
    			listener.onDownFinished(false, String.valueOf(code), taskInfo.taskID, null);
    			return -1;
    		}
		} catch (Exception e) {
			// Any exception after the connection opens, including a failed read, write or file
			// operation, ends up here.
			faceDownloadException();
		} finally {
			// Closes output, file, input and connection in that order; a close error skips the
			// later closes but still sets isCloseedStream.
			try {
				if (out != null) {
					out.close();
				}
				if (fileConn != null) {
					fileConn.close();
				}
				if (in != null) {
					in.close();
				}
				if(hc!=null){
					hc.close();
				}
			} catch (Exception e) {}
			finally {
				isCloseedStream = true;
			}
		}
		// Returns 0 on success, cancellation or exception and -1 on reported failures, so the loop
		// in run, which repeats only on a positive code, calls download once.
		return 0;
    }
	/**
	 * Only type 0 tasks are classified. A missing temp file on a missing drive marks a card
	 * failure, and a missing file on a present drive resets progress so the next attempt starts
	 * over. An existing file sets hasFreeStorage from whether the remaining size - downloadSize
	 * bytes fit.
	 */
	private void faceDownloadException() {
		endTime = System.currentTimeMillis();
		this.taskInfo.usedTime += (endTime - startTime);
		if (type == 0) {
			if (!FileBrowserManager.isFileExist(tempFileName)) {
				if (!FileBrowserManager.isDriverExist(tempFileName)) {
					taskInfo.isFailedForCard = true;
				}
				else {
					taskInfo.downloadSize = 0;
					taskInfo.percent = 0;
				}
			} else {
				if (!FileBrowserManager.isHaveFreeMemory(taskInfo.fileUrl, (taskInfo.size-taskInfo.downloadSize))) {
    				taskInfo.hasFreeStorage = false;
    			} else {
    				taskInfo.hasFreeStorage = true;
    			}
			}
		}
		if (listener != null) {
			listener.onDownFinished(false, "-1", taskInfo.taskID, null);
		}
		if (isFromOMA) {
		}
		
	}
	public void renameFinish(String differentName) {
    	new StringBuffer().append(DataHandler.downloadPath).append(differentName).toString();
	}    

    /**
     * 根据MIME类型从mime.properties中查找对应的文件后缀。
     */
    public static String getPostFix(String contentType) {
    	// Reads /resource/mime.properties on every call and returns the suffix stored for the
    	// exact MIME key, or null when there is none or reading fails.
    	InputStream is = null;
    	Properties properties = null;
    	try {
    		byte b[] = ResourceStreamUtil.getResourceAsByteArray("/resource/mime.properties");
    		is = new ByteArrayInputStream(b);
    		properties = new Properties();
            properties.load(is);
            return properties.getProperty(contentType);
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
            if (properties != null) {
                properties.clear();
            }
            properties = null;
        }
        return null;
    }

    private String getRealUrl(byte[] data, boolean jad) {
    	if (data == null || data.length == 0) {
    		return null;
    	}
    	String da = new String(data);
		int startIndex = -1;
		int endIndex = -1;
		if (!jad) {
			startIndex = da.indexOf("href=");
    		if (startIndex == -1) {
    			return null;
    		} else {
    			da = da.substring(startIndex);
    			int index = da.indexOf("\"")+1;
    			da = da.substring(index);
    			index = da.indexOf("\"");
    			da = da.substring(0, index);
    			return da;
    		}
		} else {
			String startS = null;
			String endS = null;
			if (da.indexOf("DDVersion=\"2.0\"") != -1) {
				startS = "<server>";
	    		endS = "</server>";
			} else {
				startS = "<objectURI>";
				endS = "</objectURI>";
			}
			startIndex = da.indexOf(startS);
			if (startIndex == -1) {
    			return null;
    		} else {
    			String url = da.substring(startIndex+startS.length(), da.indexOf(endS));
    			startIndex = da.indexOf("<installNotifyURI>");
    			if (startIndex != -1) {
    				notifyURI =da.substring(startIndex+18, da.indexOf("</installNotifyURI>"));
				}
    			return url;
    		}
		}
    }

    public DownLoadTaskInfo getTaskInfo() {
        return this.taskInfo;
    }
    public void run() {
    	int responseCode = -1;
    	startTime = System.currentTimeMillis();
    	do {
    		responseCode = -1;
	    	if (tempUrl == null) {
	    		if (listener != null) {
	    			listener.onDownFinished(false, "8", taskInfo.taskID, null);
	    		}
	    	} else if (tempUrl.trim().length() > 7) {
		        if (tempUrl.trim().startsWith("http://")) {
		            responseCode = download();
		        } else {
		        	if (listener != null) {
		        		listener.onDownFinished(false, "8", taskInfo.taskID, null);
		        	}
		        } 
	    	} else {
	    		if (listener != null) {
	    			listener.onDownFinished(false, "8", taskInfo.taskID, null);
	    		}
		    }
    	} while (responseCode > 0);
    }

    /**
     * 指明是否继续执行下载。
     * @param state true继续执行，false停止。
     */
    public void setNeedRun(boolean state) {
    	isNeedRun = state;
    }
    /**
     * 对目标URL进行处理，将其中的"&amp;"还原为"&"，并去掉首尾空白。
     */
	private void tempUrlHandler() {
		if (tempUrl == null) {
			return;
		}
        char []tempChar = new char[tempUrl.length()];
        char []tempChar1 = new char[tempChar.length];
        tempUrl.getChars(0, tempUrl.length(), tempChar, 0);
        int k = 0;
        for (int i=6; i<tempChar.length; i++) {
        	if (tempChar[i-4] == '&' && tempChar[i-3] == 'a' && tempChar[i-2] == 'm' && tempChar[i-1] == 'p' && tempChar[i] == ';' ||
        	tempChar[i-3] == '&' && tempChar[i-2] == 'a' && tempChar[i-1] == 'm' && tempChar[i] == 'p' && tempChar[i+1] == ';' ||
        	tempChar[i-2] == '&' && tempChar[i-1] == 'a' && tempChar[i] == 'm' && tempChar[i+1] == 'p' && tempChar[i+2] == ';' ||
        	tempChar[i-1] == '&' && tempChar[i] == 'a' && tempChar[i+1] == 'm' && tempChar[i+2] == 'p' && tempChar[i+3] == ';') {

        	} else {
            	tempChar1[k] = tempChar[i];
            	k++;
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tempUrl.substring(0, 6));
        for (int i=0; i<tempChar1.length; i++) {
        	sb.append(tempChar1[i]);
        }
        tempUrl = sb.toString().trim();
	}
	public String getTempFileName() {
		return tempFileName;
	}
	public void setHttpPreview(boolean isPrev) {
		isHttpPreview = isPrev;
		if (isPrev) {
			Calendar cal = Calendar.getInstance();
			// Appends hour_minute_second_millisecond, e.g. "3_5_9_120", so each preview gets its
			// own temp file; the name then no longer ends with the suffix, so download does not
			// cut it.
			tempFileName = new StringBuffer().append(tempFileName).append(cal.get(Calendar.HOUR)).append('_').append(cal.get(Calendar.MINUTE)).append('_').append(cal.get(Calendar.SECOND)).append('_').append(cal.get(Calendar.MILLISECOND)).toString();
		}
	}
	private String dealWithTimeStamp() {
		return TimeFormat.getNowtime2(0);
	}

	/**
	 * The HttpListener callbacks do nothing here; this class reports only through its
	 * DownLoadThreadListener.
	 */
	public void onFinish(byte[] data, int state) { }

	public void onError(int errorCode, String msg) { }

	public void onProgress(int percent) {	}

	public void onSetSize(int size) { }
}
