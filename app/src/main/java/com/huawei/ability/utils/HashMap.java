/*
 * Every call goes to one private Hashtable, whose methods are synchronized.
 */
package com.huawei.ability.utils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map for CLDC, which has no java.util.HashMap: keys and values are objects.
 */
public class HashMap
{
    private final Hashtable table = new Hashtable();

    public HashMap()
    {
    }

    /** A null value removes the key. */
    public Object put(Object key, Object value)
    {
        // Hashtable rejects null values, so a null value becomes a remove; both branches return
        // the old value or null. A null key still throws NullPointerException.
        return value == null ? table.remove(key) : table.put(key, value);
    }

    public Object get(Object key)
    {
        return table.get(key);
    }

    public int size()
    {
        return table.size();
    }

    public Object[] keys()
    {
        // The array is sized first and then filled from the enumeration, one slot per key, in no
        // set order.
        Object[] keys = new Object[table.size()];
        int i = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements(); i++)
        {
            keys[i] = e.nextElement();
        }
        return keys;
    }

    public void clear()
    {
        table.clear();
    }
}
