/*
 * Static helpers that write nullable values to a DataOutputStream and read them back from a
 * DataInputStream using sentinel encodings. A null String is written as the marker "||$||", and a
 * null Long or Integer is written as its type's MAX_VALUE. Because of this, the writers reject
 * MAX_VALUE itself, and a real string equal to the marker reads back as null. Vectors are written
 * as a presence flag, then a count, then each element's own Externalizable encoding. Readers must
 * call the read methods in the same order the values were written.
 */
package com.huawei.ability.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StorageUtil {

    private static final String NULL = "||$||";

    public static void writeUTF(DataOutputStream data, String value) throws IOException{
        if(value==null){
            data.writeUTF(NULL);
        }else{
            data.writeUTF(value);
        }
    }

    /**
     * Example: null writes 9223372036854775807, and readLong turns that back into null.
     */
    public static void writeLong(DataOutputStream data,Long value) throws IOException{
        if (value==null) {
            data.writeLong(Long.MAX_VALUE);
        }else{
            // The comparison unboxes value, so it checks the number, not object identity.
            if (value==Long.MAX_VALUE) {
                throw new IllegalArgumentException("StorageUtil#writeLong long value cannot equal with Long.MAX_VALUE");
            }else{
                data.writeLong(value.longValue());
            }
        }
    }

    public static void writeInteger(DataOutputStream data,Integer value) throws IOException{
        if (value==null) {
            data.writeInt(Integer.MAX_VALUE);
        }else{
            if (value==Integer.MAX_VALUE) {
                throw new IllegalArgumentException("StorageUtil#writeUTF int value cannot equal with Integer.MAX_VALUE");
            }else{
                data.writeInt(value.intValue());
            }
        }
    }

    public static String readUTF(DataInputStream data) throws IOException{
        String value = data.readUTF();
        // Any stored string equal to the marker is returned as null.
        return value.equals(NULL)? null:value;
    }

    public static Long readLong(DataInputStream data) throws IOException{
        long value = data.readLong();
        return value!=Long.MAX_VALUE? new Long(value):null;
    }

    public static Integer readInteger(DataInputStream data) throws IOException{
        int value = data.readInt();
        return value!=Integer.MAX_VALUE? new Integer(value):null;
    }

    /**
     * Layout is a boolean, then for a non-null vector an int count, then the elements. An empty
     * vector writes true followed by 0. Elements that are not Externalizable throw
     * ClassCastException.
     */
    public static void writeVector(Vector vector,DataOutputStream data) throws IOException{
        boolean hasVector = vector==null? false:true;
        data.writeBoolean(hasVector);
        if (hasVector) {
            data.writeInt(vector.size());
            if (vector.size()>0) {
                for (int i = 0; i < vector.size(); i++) {
                    Externalizable extObj = (Externalizable)vector.elementAt(i);
                    extObj.write(data);
                }
            }
        }
    }

    /**
     * clazz needs an accessible no-argument constructor and must implement Externalizable. A count
     * of 0 returns null, not an empty Vector. Instantiation or access exceptions are printed, and
     * that element is left out.
     */
    public static Vector readVector(Class clazz,DataInputStream data)  throws IOException{
        boolean hasVector = data.readBoolean();
        Vector vector = null;
        if (hasVector) {
            int size = data.readInt();
            if (size>0) {
                vector = new Vector();
                for (int i = 0; i < size; i++) {
                    try {
                        Object obj = clazz.newInstance();
                        ((Externalizable)obj).read(data);
                        vector.addElement(obj);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return vector;
    }
}
