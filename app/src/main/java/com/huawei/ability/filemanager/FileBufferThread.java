/*
 * Polls, every three seconds on its own thread, the size of a file opened by URL and reports to a
 * FileBufferListener how far it has grown past a baseline, as a percentage of a buffer window. The
 * window is a tenth of the static totalFilesize, but never less than 100 KB. upDateFileSize moves
 * the baseline to the last polled size. setOpen(false), closeFile or deletFile stop the polling at
 * its next check of open.
 */
package com.huawei.ability.filemanager;

import com.huawei.ability.config.DataHandler;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileBufferThread extends Thread{
	private FileConnection fc;
	private String url;
	private FileBufferListener fileBufferListener;
	private long nowFileSize = 0;//当前文件大小
	private boolean open;
	private int percent = 0;//缓存百分比
	private long fileSize = 0;//播放文件当前大小
	/**
	 * Never assigned in this class. While it stays 0 the window is 100 KB, and a polled size of 0
	 * already counts as complete (1000).
	 */
	public static long totalFilesize = 0;//播放文件大小
	public long bufferSize = 100 * 1024;
	public FileBufferThread(String url , FileBufferListener fileBufferListener , boolean open){
		this.url = url;
		this.fileBufferListener = fileBufferListener;
		this.open = open;
	}
	
	public void run(){
		try {
			fc = (FileConnection)Connector.open(url);
			while(open){
				if(fc != null){
					if(totalFilesize/10<100*1024){
						bufferSize = 100 * 1024;
					}else{
						bufferSize = totalFilesize/10;
					}
					nowFileSize = getfileSize();
					// Example: a total of 2,000,000 gives a window of 200,000. At 150,000 bytes
					// with a baseline of 50,000 this is 100,000*100/200,000 = 50. Once the size
					// equals totalFilesize the value is replaced by 1000.
					percent = (int)(((nowFileSize - fileSize)*100)/bufferSize);
					if(nowFileSize == totalFilesize){
						percent = 1000;
					}
					fileBufferListener.onBufferPercent(percent);
					Thread.sleep(3 * 1000);
				}else{
					this.open = false;
				}
			}
			return;
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
		// 打开失败或被中断后继续轮询，中断不再结束轮询
		while(open){
			// If Connector.open threw, fc is still null, so this branch clears open and the loop
			// ends on its first pass.
			if(fc != null){
				if(totalFilesize/10<100*1024){
					bufferSize = 100 * 1024;
				}else{
					bufferSize = totalFilesize/10;
				}
				nowFileSize = getfileSize();
				percent = (int)(((nowFileSize - fileSize)*100)/bufferSize);
				if(nowFileSize == totalFilesize){
					percent = 1000;
				}
				fileBufferListener.onBufferPercent(percent);
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e1) {
				}
			}else{
				this.open = false;
			}
		}
	}
	
	/**
	 * Gives 0 when no connection is open or fileSize throws.
	 */
	public synchronized long getfileSize(){
		long size = 0;
		if(fc != null){
		try {
			size = fc.fileSize();
		} catch (IOException e) {
			
		}
		}
		return size;
	}

	public void upDateFileSize(){
		if(fc != null){
			fileSize = nowFileSize;
		}
	}
	
	public void deletFile(){
		if(fc != null){
			open = false;
			try {
				fc.delete();
			} catch (IOException e) {
				
			} finally {
				try {
					fc.close();
				} catch (IOException e) {
					
				}
				DataHandler.playMusicName = "musicclienttemp";
			}
		}
		fc = null;
	}
	
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}


	public void closeFile(){
		if(fc != null){
			open = false;
			try {
				fc.close();	
			} catch (IOException e) {
				
			} finally {
				fc = null;
			}
		}
	}
	
}
