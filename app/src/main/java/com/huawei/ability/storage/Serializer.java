/*
 * Each value goes out as one tag byte followed by its payload, written recursively so Vectors and
 * Hashtables can nest to any depth. deserialize reads a tag and branches the same way, so the two
 * methods must stay mirror images. Numbers are big-endian, as DataOutputStream writes them.
 */
package com.huawei.ability.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an object as a type tag and its data, and reads it back: null, String, Integer, Long,
 * Boolean, byte[], Vector and Hashtable (of these), and Externalizable objects (by class name).
 */
public class Serializer {
    /**
     * These tag values are the stored format: renumbering or reusing one makes data written
     * earlier unreadable.
     */
    private static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, BOOLEAN = 4, BYTES = 5, VECTOR = 6,
            HASHTABLE = 7, EXTERNALIZABLE = 8;

    /**
     * The checks run in order and the first match wins, so a Vector subclass that is also
     * Externalizable is written, and later read back, as a plain Vector.
     */
    public static void serialize(Object obj, DataOutputStream out) throws IOException {
        if (obj == null) {
            out.writeByte(NULL);
        } else if (obj instanceof String) {
            out.writeByte(STRING);
            // writeUTF puts a two-byte length before modified UTF-8, so a String longer than 65535
            // encoded bytes throws UTFDataFormatException.
            out.writeUTF((String) obj);
        } else if (obj instanceof Integer) {
            // Example: Integer 5 is written as 02 00 00 00 05.
            out.writeByte(INTEGER);
            out.writeInt(((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) obj).longValue());
        } else if (obj instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) obj).booleanValue());
        } else if (obj instanceof byte[]) {
            out.writeByte(BYTES);
            // The length comes first so that deserialize can size the array before readFully.
            out.writeInt(((byte[]) obj).length);
            out.write((byte[]) obj);
        } else if (obj instanceof Vector) {
            Vector vector = (Vector) obj;
            out.writeByte(VECTOR);
            // The count comes before the elements, and each element carries its own tag; an empty
            // Vector is just 06 00 00 00 00.
            out.writeInt(vector.size());
            for (int i = 0; i < vector.size(); i++) {
                serialize(vector.elementAt(i), out);
            }
        } else if (obj instanceof Hashtable) {
            Hashtable table = (Hashtable) obj;
            out.writeByte(HASHTABLE);
            out.writeInt(table.size());
            // Keys and values alternate, in whatever order the enumeration gives, so two writes of
            // equal tables can differ byte for byte.
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                serialize(key, out);
                serialize(table.get(key), out);
            }
        } else if (obj instanceof Externalizable) {
            out.writeByte(EXTERNALIZABLE);
            // deserialize loads the class by this runtime name, so renaming or moving the class
            // breaks data written earlier.
            out.writeUTF(obj.getClass().getName());
            ((Externalizable) obj).write(out);
        } else {
            // Nothing of this value is written, but inside a container the elements before it
            // already are.
            throw new IOException("cannot serialize " + obj.getClass().getName());
        }
    }

    public static Object deserialize(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
        case NULL:
            return null;
        case STRING:
            return in.readUTF();
        case INTEGER:
            return new Integer(in.readInt());
        case LONG:
            return new Long(in.readLong());
        case BOOLEAN:
            return new Boolean(in.readBoolean());
        case BYTES:
            byte[] bytes = new byte[in.readInt()];
            // readFully throws EOFException if the stream ends early.
            in.readFully(bytes);
            return bytes;
        case VECTOR:
            int size = in.readInt();
            Vector vector = new Vector(size);
            for (int i = 0; i < size; i++) {
                vector.addElement(deserialize(in));
            }
            return vector;
        case HASHTABLE:
            int entries = in.readInt();
            Hashtable table = new Hashtable();
            for (int i = 0; i < entries; i++) {
                Object key = deserialize(in);
                table.put(key, deserialize(in));
            }
            return table;
        case EXTERNALIZABLE:
            try {
                // This needs a public no-argument constructor. The three reflection failures below
                // come back as IOException, so callers handle only one type.
                Externalizable obj = (Externalizable) Class.forName(in.readUTF()).newInstance();
                obj.read(in);
                return obj;
            } catch (ClassNotFoundException e) {
                throw new IOException(e.toString());
            } catch (InstantiationException e) {
                throw new IOException(e.toString());
            } catch (IllegalAccessException e) {
                throw new IOException(e.toString());
            }
        default:
            // A tag outside 0 to 8 means the stream is not positioned at a value or was not
            // written by serialize.
            throw new IOException("unknown type " + type);
        }
    }
}
