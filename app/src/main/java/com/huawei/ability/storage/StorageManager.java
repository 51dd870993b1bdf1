/*
 * Stores and retrieves data through a storage handler from FILEFAT.getDefaultStorageHandler(),
 * which is also kept cast as a FileHandler for root lookups. It handles three kinds of data:
 * objects serialized by Serializer under an id, raw byte arrays in a "temp" group, and Savable
 * objects handled by the storage handler itself. Most storage calls lock on the shared axy object,
 * so a write, read or bulk delete runs alone against the handler. The constructor sets isSupportFS
 * from a system property before any root lookup can depend on it.
 */
package com.huawei.ability.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StorageManager {
	public FileHandler fh = null;
	private StorageHandler storageHandler;

	public Object axy = new Object();
	public Object aBuf = new Object();

	public boolean isSupportFS = false;
	/**
	 * Evaluates to 300000, and MAX_PROCESS_TIME below to 60000.
	 */
	public final static int MAX_CONNECT_TIMEOUT = 30000 * 10;
	public final static int MAX_REQUEST_TIMEOUT = 10000;
	public final static int MAX_PROCESS_TIME = 30000 * 2;

	public static final String RMSTYPE = "RMS";
	public static boolean isRms = false;

	public static final String AD_RMS_NAME = "advertisement";
	public static final int MAXRMSNAMELEN = 32;
	public static final int MAXTIMELEN = 16;

	/**
	 * The cast throws ClassCastException if the default handler does not also implement
	 * FileHandler.
	 */
	public StorageManager() {
		isSupportFileSystem();
		getFileMode();
		storageHandler = FILEFAT.getDefaultStorageHandler();
		fh = (FileHandler) storageHandler;
	}

	public void clearStorage() {
		storageHandler.formatStorage();
	}

	/**
	 * Returns null when the file connection API is absent. Otherwise it returns the cached root,
	 * or creates one and caches it with setRoot; a SecurityException leaves the result null.
	 */
	public String getAvailableRoot() {
		String root = null;
		if (isSupportFS) {
			root = fh.getRoot();
			if (root == null) {
				try {
					root = fh.getAndCreateFileRoot();
					if (root != null)
						fh.setRoot(root);
				} catch (SecurityException e) {
				}
			}
		}
		return root;
	}

	/**
	 * Only ever sets the flag to true, based on whether the JSR-75 version property exists.
	 */
	private void isSupportFileSystem() {
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			isSupportFS = true;
		}
	}

	private void getFileMode() {
	}

	public long getAvailableSize() {
		return storageHandler.getAvailableSize();
	}

	/**
	 * Returns 1 when serialization fails and otherwise the handler's result. The bytes go into a
	 * one-entry table keyed by id, which getObject reads back with get(id, id).
	 */
	public int addObject(String id, Object obj) {
		synchronized (axy) {
			int result;
			byte[] objs = serialize(obj);
			if (objs != null) {
				Hashtable items = new Hashtable();
				items.put(id, objs);
				result = storageHandler.add(id, items);
			} else {
				result = 1;
			}
			return result;
		}
	}

	public int removeObject(String id) {
		synchronized (axy) {
			int result = storageHandler.delete(id);
			return result;
		}
	}

	/**
	 * Returns null both when nothing is stored and when deserializing throws. The finally block
	 * closes both streams either way.
	 */
	public Object getObject(String id) {
		synchronized (axy) {
			Object obj = null;
			byte[] objs = storageHandler.get(id, id);
			if (objs != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objs);
				DataInputStream dis = new DataInputStream(bais);
				try {
					obj = Serializer.deserialize(dis);
				} catch (Exception e) {
					obj = null;
				} finally {
					try {
						dis.close();
					} catch (IOException e) {
					}
					try {
						bais.close();
					} catch (IOException e) {
					}
				}
			}
			return obj;
		}
	}

	public int addTempData(String id, byte[] data) {
		synchronized (axy) {
			Hashtable items = new Hashtable();
			items.put(id, data);
			int result = storageHandler.add(id, "temp", items);
			return result;
		}
	}

	public int delTempData(String id) {
		synchronized (axy) {
			return storageHandler.delete(id, "temp");
		}
	}

	/**
	 * Holding the lock across list and delete keeps other locked calls from adding or reading temp
	 * data partway through the loop.
	 */
	public void delAllTempData() {
		synchronized (axy) {
			Vector tempvecFile = storageHandler.list("temp");
			for (int i = 0; i < tempvecFile.size(); i++) {
				String id = (String) tempvecFile.elementAt(i);
				storageHandler.delete(id, "temp");
			}
		}
	}

	public byte[] getTempData(String id) {
		synchronized (axy) {
			byte[] data = storageHandler.get(id, "temp", id);
			return data;
		}
	}

	/**
	 * Unlike the other temp operations, this does not take the axy lock.
	 */
	public Vector listTempKey() {
		Vector keyVer = storageHandler.list("temp");
		return keyVer;
	}

	public int addSavableObject(Savable obj) {
		synchronized (axy) {
			int result = storageHandler.add(obj);
			return result;
		}
	}

	public int delSavableObject(Savable obj) {
		synchronized (axy) {
			int result = storageHandler.delete(obj);
			return result;
		}
	}

	public int getSavableObject(Savable obj) {
		synchronized (axy) {
			return storageHandler.get(obj);
		}
	}

	/**
	 * Any exception yields null, which addObject turns into result 1.
	 */
	private byte[] serialize(Object obj) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] result = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			Serializer.serialize(obj, dos);
			result = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
