/*
 * Wraps MIDP record stores so callers can save, read, count and delete records by store name. Each
 * public method opens its store itself, creating it if absent and private to the suite, and closes
 * it in a finally block. Only openRecordStore and the caller-supplied-store load leave a store
 * open. Methods synchronize on the class, so two of them never touch stores at once. Objects
 * passed in as Storable supply their own store name, record id and bytes. Reads return raw record
 * bytes, never deserialized objects, and most failures are swallowed into null, false or 0
 * results.
 */
package com.huawei.ability.rms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS 存储
 */
public final class StorageHandler {
    private StorageHandler() {
    }

    /**
     * The store is left open for the caller to close. The result is null when opening fails.
     */
    public static synchronized RecordStore openRecordStore(String recordSetName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordSetName, true, RecordStore.AUTHMODE_PRIVATE, false);
        } catch (Exception e) {
        }
        return rs;
    }

    /**
     * An sid of 0 marks an object not yet stored. An empty record is added to reserve an id, that
     * id is saved into the object, and the record is then overwritten with the serialized bytes.
     * Errors propagate to the caller.
     */
    public static synchronized void resetRecord(Storable data, RecordStore rs) throws RecordStoreException, IOException {
        if (data.getSid() == 0) {
            data.setSid(rs.addRecord(null, 0, 0));
        }
        rs.setRecord(data.getSid(), data.serialize(), 0, data.serialize().length);
    }

    /**
     * The store is named by the object's getKey. The result is false on any failure.
     */
    public static synchronized boolean storeOrUpdate(Storable data) {
        RecordStore rs = null;
        boolean status = true;
        try {
            rs = RecordStore.openRecordStore(data.getKey(), true, RecordStore.AUTHMODE_PRIVATE, false);
            resetRecord(data, rs);
        } catch (Exception e) {
            status = false;
        } finally {
            closeRecordStore(rs);
        }
        return status;
    }

    /**
     * Every element is written to the store named by the first element's key. A failure stops the
     * loop, leaves earlier elements written and returns false.
     */
    public static synchronized boolean storeOrUpdate(Vector data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        RecordStore rs = null;
        boolean status = true;
        try {
            rs = RecordStore.openRecordStore(((Storable) data.elementAt(0)).getKey(), true,
                    RecordStore.AUTHMODE_PRIVATE, false);
            for (int i = 0; i < data.size(); i++) {
                resetRecord((Storable) data.elementAt(i), rs);
            }
        } catch (Exception e) {
            status = false;
        } finally {
            closeRecordStore(rs);
        }
        return status;
    }

    /**
     * Type codes for the general load: 0 keeps every record, 1 matches a leading int sid, 2
     * matches a leading UTF string.
     */
    public static synchronized Vector load(String recordSetName) {
        return load(recordSetName, 0, null);
    }

    public static synchronized Vector load(String recordSetName, int sid) {
        return load(recordSetName, 1, new Integer(sid));
    }

    public static synchronized Vector load(String recordSetName, String recordSetNameSpace) {
        return load(recordSetName, 2, recordSetNameSpace);
    }

    /**
     * The result is null when the store is empty or cannot be opened. An exception during
     * enumeration returns the records matched so far.
     */
    public static Vector load(String recordSetName, int type, Object viewValue) {
        synchronized (StorageHandler.class) {
            RecordStore rs = null;
            Vector result = null;
            try {
                rs = RecordStore.openRecordStore(recordSetName, true, RecordStore.AUTHMODE_PRIVATE, false);
                if (rs == null || rs.getNumRecords() <= 0) {
                    return result;
                }
                result = new Vector();
                RecordEnumeration enu = rs.enumerateRecords(null, null, false);
                while (enu.hasNextElement()) {
                    byte[] b = enu.nextRecord();
                    ByteArrayInputStream bis = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bis);
                    if (isMatch(dis, type, viewValue)) {
                        result.addElement(b);
                    }
                }
            } catch (Exception e) {
            } finally {
                closeRecordStore(rs);
            }
            return result;
        }
    }

    /**
     * Only the first field of a record is read. For example, a record whose bytes begin with
     * writeInt(7) matches load(name, 7). A record too short for that field throws IOException,
     * which ends the whole load.
     */
    private static synchronized boolean isMatch(DataInputStream dis, int type, Object value) throws IOException {
        if (type == 0) {
            return true;
        }
        if (type == 1) {
            if (dis.readInt() == ((Integer) value).intValue()) {
                return true;
            }
        } else if (type == 2) {
            if (dis.readUTF().equals((String) value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A store passed in by the caller is not closed here.
     */
    public static synchronized Vector load(RecordStore rs, RecordFilter rf, RecordComparator rc, int maxReturn) {
        return load(rs, null, rf, rc, maxReturn);
    }

    public static synchronized Vector load(String recordSetName, RecordFilter rf, RecordComparator rc, int maxReturn) {
        return load(null, recordSetName, rf, rc, maxReturn);
    }

    private static synchronized Vector load(RecordStore rs, String recordSetName, RecordFilter rf, RecordComparator rc, int maxReturn) {
        // Only a store opened here is closed here
        boolean needClose;
        if (rs == null) {
            needClose = true;
            try {
                // If opening fails, rs stays null, enumerateRecords then throws, and the catch
                // leaves result null.
                rs = RecordStore.openRecordStore(recordSetName, true, RecordStore.AUTHMODE_PRIVATE, false);
            } catch (Exception ex) {
            }
        } else {
            needClose = false;
        }
        Vector result = null;
        try {
            RecordEnumeration enu = rs.enumerateRecords(rf, rc, false);
            result = new Vector();

            int count = 0;

            while (enu.hasNextElement()) {
                byte[] b = enu.nextRecord();
                result.addElement(b);

                count++;

                // A maxReturn of 0 means no limit. With 5 records and maxReturn 3, the loop stops
                // after the third record.
                if (maxReturn != 0 && count >= maxReturn) {
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            if (needClose) {
                closeRecordStore(rs);
            }
        }
        return result;
    }

    /**
     * The result is 0 when the store cannot be opened.
     */
    public static synchronized int getNextRecordID(String recordName) {
        RecordStore rs = null;
        int nextID = 0;
        try {
            rs = RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_PRIVATE, false);
            nextID = rs.getNextRecordID();
        } catch (Exception e) {
        } finally {
            closeRecordStore(rs);
        }
        return nextID;
    }

    /**
     * The same 0 is returned for an empty store and for a failure to open it.
     */
    public static synchronized int getNumRecords(String recordName) {
        RecordStore rs = null;
        int num = 0;
        try {
            rs = RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_PRIVATE, false);
            num = rs.getNumRecords();
        } catch (Exception e) {
        } finally {
            closeRecordStore(rs);
        }
        return num;
    }

    /**
     * Only the record with this sid is removed, not the store. Opening may first create an empty
     * store of that name.
     */
    public static synchronized void deleteRecordStore(String recordName, int sid) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_PRIVATE, false);
            rs.deleteRecord(sid);
        } catch (Exception e) {
        } finally {
            closeRecordStore(rs);
        }
    }

    /**
     * The name is checked against listRecordStores first, so an absent store is neither created
     * nor touched. A blank name is ignored.
     */
    public static synchronized void deleteStore(String recordSetName) {
        if (recordSetName == null || "".equals(recordSetName.trim())) {
            return;
        }
        try {
            String[] allRecordStoresName = RecordStore.listRecordStores();
            int iLength = allRecordStoresName.length;
            if (iLength > 0) {
                for (int i = iLength - 1; i >= 0; i--) {
                    if (allRecordStoresName[i] != null
                            && recordSetName.equals(allRecordStoresName[i])) {
                        RecordStore.deleteRecordStore(recordSetName);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null rs throws NullPointerException, which is caught, so finally blocks may pass a store
     * that never opened.
     */
    public static synchronized void closeRecordStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }
}
