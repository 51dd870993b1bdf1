/*
 * Performs one file operation on its own thread, chosen by the state constant passed to a
 * constructor, and hands the outcome to a FileIOListener. run dispatches on state to a private
 * helper, which leaves its outcome in the success, rcontent, data or result fields, then passes
 * them to the matching listener method. Paths for writes and single deletes are built as
 * url+fileName, so url must name a folder ending in "/". Each helper opens its own FileConnection,
 * and I/O errors are caught rather than thrown.
 */
package com.huawei.ability.filemanager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileIOThread extends Thread {
	public final static int STATE_READ_FILE = 0;// 读文件
	public final static int STATE_WRITE_FILE = 1;// 写文件
	public final static int STATE_DELETE_FILE = 2;// 删除文件
	public final static int STATE_WRITE_BYTE_FILE = 3;// 写二进制文件
	public static final int STATE_IS_SAVE = 4; //查看是否有空间
	public static final int STATE_DELETE_DIR_FILE = 5;//删除文件夹及下边的文件
	public final static int STATE_READ_BYTE_FILE = 6;// 读二进制文件
	public static final int STATE_SEARCH_FILE = 7;//查找文件
	
	private String url;// 文件路径加文件名或路径+/，不能是多级目录
	private String fileName;// 文件名称
	private String wcontent; // 写文件内容
	private String rcontent;//读文件内容
	private FileIOListener listener;
	private int state;
	private boolean success;
	private byte[] data;
	private int fileSize;//文件大小
	private Vector result;//查找文件结果
	

	public FileIOThread() {
	}

	public FileIOThread(String url, int state, FileIOListener listener) {
		this.url = url;
		this.state = state;
		this.listener = listener;
	}

	public FileIOThread(String url, String fileName, String wcontent, int state, FileIOListener listener) {
		this.url = url;
		this.wcontent = wcontent;
		this.state = state;
		this.fileName = fileName;
		this.listener = listener;
	}
	
	public FileIOThread(String url,int fileSize, int state, FileIOListener listener) {
		this.url = url;
		this.fileSize = fileSize;
		this.state = state;
		this.listener = listener;
	}
	
	
	public FileIOThread(String url, String fileName, int state, FileIOListener listener){
		this.url = url;
		this.fileName = fileName;
		this.state = state;
		this.listener = listener;
	}
	
	public FileIOThread(String url,String fileName , byte[] data, int state, FileIOListener listener){
		this.url = url;
		this.fileName = fileName;
		this.data = data;
		this.state = state;
		this.listener = listener;
	}
	
	/**
	 * Ensures the folder exists first, ignoring any failure there. It then replaces any existing
	 * file with a fresh one holding wcontent encoded as UTF-8. success is true only when every
	 * step through the final close completed.
	 */
	private void writeFile(){
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if (!fc.exists()) {
				fc.mkdir();
			}
			fc.close();
		} catch (IOException e) {
		}
		success = false;
		try {
			FileConnection fc = (FileConnection) Connector.open(url+fileName);
			if(fc.exists()){
				fc.delete();
			}
			fc.create();
			OutputStream stream = fc.openOutputStream();
			stream.write(wcontent.getBytes("UTF-8"));
			stream.flush();
			stream.close();
			fc.close();
			success = true;
		} catch (IOException e) {
			success = false;
		}
	}
	
	/**
	 * Same steps as writeFile, but writes the raw data bytes. An IOException leaves success false
	 * from the reset above.
	 */
	private void writeByteFile(){
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if (!fc.exists()) {
				fc.mkdir();
			}
			fc.close();
		} catch (IOException e) {
		}
		success = false;
		try {
			FileConnection fc = (FileConnection) Connector.open(url+fileName);
			if(fc.exists()){
				fc.delete();
			}
			fc.create();
			OutputStream stream = fc.openOutputStream();
			stream.write(data);
			stream.flush();
			stream.close();
			fc.close();
			success = true;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads the whole file at url (a full path here, not url+fileName) into data and decodes it as
	 * UTF-8. A missing file gives null with success false, and any exception also sets success
	 * false.
	 */
	private String readFile(){
		success = false;
		String result = null;
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if(fc.exists()){
				DataInputStream stream = fc.openDataInputStream();
				data = new byte[(int)fc.fileSize()];
				stream.readFully(data);
				result = new String(data, "UTF-8");
				stream.close();
				fc.close();
				success = true;
			}else{
				success = false;
			}
			fc.close();
		} catch(Exception e){
			success = false;
		} 
		return result;
	}
	
	/**
	 * Fills data with the whole file at url and always returns null. Callers read the bytes from
	 * data, as run does for readByteFile.
	 */
	private String readbyteFile(){
		success = false;
		try {
		FileConnection fc = (FileConnection) Connector.open(url);
		if(fc.exists()){
			DataInputStream stream = fc.openDataInputStream();
			data = new byte[(int)fc.fileSize()];
			stream.readFully(data);
			stream.close();
			fc.close();
			success = true;
		}else{
			success = false;
		}
		fc.close();
		} catch(Exception e){
			success = false;
		} 
		return null;
	}
	
	/**
	 * Deletes every entry listed in the folder at url through deleteFile, reusing the fileName
	 * field for each name, then deletes the folder itself. success is forced to true only if the
	 * folder delete and close both complete. Otherwise it holds whatever the last deleteFile set,
	 * or false.
	 */
	private void deleteDirfile(){
		success = false;
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if (fc.exists()) {
				Enumeration emiFiles = fc.list();
				while (emiFiles.hasMoreElements()) {
					fileName = emiFiles.nextElement().toString();
					deleteFile();
				}
				fc.delete();
				fc.close();
				success = true;
			}
		} catch (IOException e) {

		}
	}
	
	private void deleteFile(){
		success = false;
		try {
			FileConnection fc = (FileConnection) Connector.open(url+fileName);
			if(fc.exists()){
				fc.delete();
				fc.close();
				success = true;
			}
			fc.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * An entry containing "/" is treated as a directory and searched recursively, with url
	 * extended for the call and restored after. Only bare names are collected, without their
	 * paths. success tells whether the folder could be read.
	 */
	private void searchFile(){
		try {
		FileConnection fc = (FileConnection) Connector.open(url);
		Enumeration emiFiles = fc.list();
		while (emiFiles.hasMoreElements()) {
			String aFile = (String) emiFiles.nextElement();
			if (aFile.indexOf("/") > -1) {
				String parentUrl = url;
				url = url + aFile;
				searchFile();
				url = parentUrl;
			} else {
				result.addElement(aFile);
			}
		}
		fc.close();
		success = true;
		}catch(IOException e){
			
		}
	}
	
	/**
	 * Creates the folder at url when missing, then sets success if its free space (totalSize minus
	 * usedSize) is at least fileSize. For example, 1,000,000 total and 400,000 used leaves
	 * 600,000, which is enough for 500,000. On an IOException success is left at its previous
	 * value.
	 */
	private void isSave(){
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if(!fc.exists()){
				fc.mkdir();
			}
			if(fc.totalSize() - fc.usedSize() >= fileSize){
				success = true;
			}else{
				success = false;
			}
			fc.close();
		} catch (IOException e) {
			
		}
	}

	/**
	 * Synchronized, like most getters below, so a getter called while the operation runs waits
	 * until run returns. Any exception, including one from the listener, is swallowed.
	 */
	public synchronized void run(){
		try {
		if(state == STATE_READ_FILE){//读文件
			rcontent = readFile();
			listener.readFile(rcontent, success);
		}
		if(state == STATE_WRITE_FILE){//写文件
			writeFile();
			listener.result(success);
		}
		if(state == STATE_DELETE_FILE){//删除文件
			deleteFile();
			listener.result(success);
		}
		if(state == STATE_WRITE_BYTE_FILE){//写二进制文件
			writeByteFile();
			listener.result(success);
		}
		if(state == STATE_IS_SAVE){//查看空间
			isSave();
			listener.result(success);
		}
		if(state == STATE_DELETE_DIR_FILE){//删除文件夹及下边的文件
			deleteDirfile();
			listener.result(success);
		}
		if(state == STATE_READ_BYTE_FILE){//读二进制文件
			readbyteFile();
			listener.readByteFile(data, success);
		}
		if(state == STATE_SEARCH_FILE){//查找文件
			// A fresh Vector is made here because searchFile appends into result and recurses on
			// the same field.
			result = new Vector();
			searchFile();
			listener.searchFile(result, success);
		}
		} catch (Exception e) {
		}
	}
	
	public synchronized String getRcontent() {
		return rcontent;
	}

	public synchronized boolean isSuccess() {
		return success;
	}

	public synchronized byte[] getData() {
		return data;
	}
	
	/**
	 * Not synchronized, unlike the other getters, and null until a search has run.
	 */
	public Vector getSearchResult(){
		return result;
	}
}
