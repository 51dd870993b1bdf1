/*
 * Exercises the storage layer under a client folder rooted at J2me.root(). StorageManager handles
 * whole serialized objects, temporary byte entries and Savable objects, and reports status codes:
 * 0 means success and 3 means the key is missing. FILEFAT's default StorageHandler writes several
 * byte entries per key, optionally under a type; only the types listed in the catch are accepted.
 * StorageUtil writes and reads nullable fields and vectors on Data streams, and must read them
 * back in the same order they were written.
 */
package com.huawei.ability.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class StorageTest
{
    /** A saved game: its key and two slots of bytes. */
    private static final class Save implements Savable
    {
        /**
         * Maps sub-key to bytes. addSavableObject reads it through getSubKeyAndData, and
         * getSavableObject hands the result back through setData.
         */
        Hashtable slots = new Hashtable();

        public String getKey()
        {
            // Both Save instances return the same key, which is why loaded reads what save wrote.
            return "save1";
        }

        public Hashtable getSubKeyAndData()
        {
            return slots;
        }

        public void setData(Hashtable data)
        {
            slots = data;
        }
    }

    @Test
    public void objectsTempDataAndSavablesAreKeptUnderTheClientFolder() throws Exception
    {
        java.io.File root = J2me.root();
        StorageManager storage = new StorageManager();
        assertEquals("file:///E:/IDMAPPS/", storage.getAvailableRoot());

        Hashtable stats = new Hashtable();
        stats.put("hits", new Integer(12));
        Vector scores = new Vector();
        scores.addElement("Robin");
        scores.addElement(new Long(99L));
        scores.addElement(stats);
        // The nested Vector holding a String, a Long and a Hashtable must come back with the same
        // element types.
        assertEquals(0, storage.addObject("scores", scores));
        Vector back = (Vector) storage.getObject("scores");
        assertEquals("Robin", back.elementAt(0));
        assertEquals(new Long(99L), back.elementAt(1));
        assertEquals(new Integer(12), ((Hashtable) back.elementAt(2)).get("hits"));
        assertEquals(0, storage.removeObject("scores"));
        assertNull(storage.getObject("scores"));
        // A second remove finds nothing and returns 3, the same code getSavableObject gives after
        // delSavableObject.
        assertEquals(3, storage.removeObject("scores"));

        assertEquals(0, storage.addTempData("t1", new byte[] { 1, 2 }));
        assertEquals(0, storage.addTempData("t2", new byte[] { 3 }));
        assertArrayEquals(new byte[] { 1, 2 }, storage.getTempData("t1"));
        assertEquals(2, storage.listTempKey().size());
        // Removes every temp key, not only the two added here.
        storage.delAllTempData();
        assertEquals(0, storage.listTempKey().size());

        Save save = new Save();
        save.slots.put("save1", new byte[] { 7, 7 });
        assertEquals(0, storage.addSavableObject(save));
        Save loaded = new Save();
        // The target is seeded with the sub-key and an empty array; after the read, the stored
        // bytes {7, 7} replace it.
        loaded.slots.put("save1", new byte[0]);
        assertEquals(0, storage.getSavableObject(loaded));
        assertArrayEquals(new byte[] { 7, 7 }, (byte[]) loaded.slots.get("save1"));
        assertEquals(0, storage.delSavableObject(save));
        assertEquals(3, storage.getSavableObject(loaded));
        assertTrue(new java.io.File(root, "E:/IDMAPPS/fat").exists());
    }

    @Test
    public void entriesOfSeveralFilesAndDataEntriesAreReadWhereTheyAreWritten() throws Exception
    {
        J2me.root();
        // Each add returns 0; the two-argument get reads one named entry of a key, and the
        // three-argument get also names the type used when writing.
        StorageHandler fat = FILEFAT.getDefaultStorageHandler();
        Hashtable parts = new Hashtable();
        parts.put("head", new byte[] { 1 });
        parts.put("tail", new byte[] { 2, 3 });
        assertEquals(0, fat.add("quiver", parts));
        // With two entries under one key, each must be readable on its own; "tail" returns its two
        // bytes and not "head"'s.
        assertArrayEquals(new byte[] { 2, 3 }, fat.get("quiver", "tail"));
        Hashtable cover = new Hashtable();
        cover.put("cover", new byte[] { 4 });
        assertEquals(0, fat.add("album", cover));
        assertArrayEquals(new byte[] { 4 }, fat.get("album", "cover"));
        Hashtable score = new Hashtable();
        score.put("best", new byte[] { 9 });
        // The middle argument is the type; "data" is one of the accepted ones.
        assertEquals(0, fat.add("best", "data", score));
        assertArrayEquals(new byte[] { 9 }, fat.get("best", "data", "best"));
    }

    @Test
    public void unknownTypesAreRefused()
    {
        try
        {
            // Any type outside the accepted set throws IllegalArgumentException before anything is
            // written.
            FILEFAT.getDefaultStorageHandler().add("k", "mp3", new Hashtable());
            assertTrue("type mp3 taken", false);
        }
        catch (IllegalArgumentException e)
        {
            // wgt, zip, data, json and temp only
        }
    }

    @Test
    public void fieldsAndListsWriteNullsAndReadThemBack() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The null and non-null values share one stream, so the encoding must mark nulls for
        // readUTF and readLong to return null.
        StorageUtil.writeUTF(out, null);
        StorageUtil.writeUTF(out, "bow");
        StorageUtil.writeLong(out, null);
        StorageUtil.writeInteger(out, new Integer(5));
        Vector tasks = new Vector();
        com.huawei.ability.download.DownLoadTaskInfo task = new com.huawei.ability.download.DownLoadTaskInfo();
        task.url = "http://127.0.0.1/arrow.mp3";
        tasks.addElement(task);
        // readVector is given the element class so it can rebuild each DownLoadTaskInfo.
        StorageUtil.writeVector(tasks, out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertNull(StorageUtil.readUTF(in));
        assertEquals("bow", StorageUtil.readUTF(in));
        assertNull(StorageUtil.readLong(in));
        assertEquals(new Integer(5), StorageUtil.readInteger(in));
        Vector back = StorageUtil.readVector(com.huawei.ability.download.DownLoadTaskInfo.class, in);
        assertEquals("http://127.0.0.1/arrow.mp3", ((com.huawei.ability.download.DownLoadTaskInfo) back.elementAt(0)).url);

        Array names = new Array();
        names.addElement("arrow");
        // Inserting at 0 shifts "arrow" to index 1.
        names.insert("bow", 0);
        assertEquals("bow", names.elementAt(0));
        assertEquals(1, names.indexOf("arrow"));
        names.addElement(null);
        // indexOf matches null entries too, here at index 2.
        assertEquals(2, names.indexOf(null));
        assertTrue(names.removeElement("arrow"));
        // The input must already be sorted; the result is the index of the match.
        assertEquals(1, Array.binarySearch(new Object[] { "a", "b", "c" }, "b"));
        // Profile compares by its constructor values, so two separate instances built with the
        // same values are equal.
        assertTrue(new Profile("w1", 0, 1, 10, 20).equals(new Profile("w1", 0, 1, 10, 20)));
    }
}
