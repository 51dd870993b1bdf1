/*
 * Round-trips Product records through the "user.product" record store. It stores a Vector of two
 * products, updates one in place, loads and deserializes the raw bytes, deletes one record by its
 * sid, and finally drops the store. Everything runs under J2me.root(), and the store is deleted
 * first, so the record counts start from zero.
 */
package com.huawei.ability.rms;

import static org.junit.Assert.assertEquals;

import com.huawei.ability.J2me;
import com.huawei.ability.model.Product;

import java.util.Vector;

import org.junit.Test;

public class StorageHandlerTest
{
    /**
     * Fills every field the serializer touches with non-null values; only the id and the name vary
     * between products.
     */
    private static Product product(String id, String name)
    {
        Product product = new Product();
        product.productID = id;
        product.productName = name;
        product.productDesc = "";
        product.status = "1";
        product.pType = "1";
        return product;
    }

    @Test
    public void recordsAreAddedUpdatedLoadedAndDeleted() throws Exception
    {
        J2me.root();
        // Clears leftovers from earlier runs so the counts of 2 and 1 below hold.
        StorageHandler.deleteStore("user.product");
        Product bow = product("p1", "Bow");
        Product quiver = product("p2", "Quiver");
        Vector both = new Vector();
        both.addElement(bow);
        both.addElement(quiver);
        // A Vector argument stores each element and reports success with true.
        assertEquals(true, StorageHandler.storeOrUpdate(both));
        assertEquals(2, StorageHandler.getNumRecords("user.product"));
        bow.productName = "Long bow";
        // The same object is stored again after a rename, and the count stays 2, so this path
        // updates the existing record rather than adding one.
        StorageHandler.storeOrUpdate(bow);
        assertEquals(2, StorageHandler.getNumRecords("user.product"));

        Vector all = StorageHandler.load("user.product");
        // The sorted set makes the check independent of the order in which load returns records.
        java.util.TreeSet<String> names = new java.util.TreeSet<String>();
        for (int i = 0; i < all.size(); i++)
        {
            names.add(Product.deserialize((byte[]) all.elementAt(i)).productName);
        }
        assertEquals("[Long bow, Quiver]", names.toString());
        // getSid is only meaningful once the product has been stored; it identifies the record to
        // remove.
        StorageHandler.deleteRecordStore("user.product", quiver.getSid());
        Vector left = StorageHandler.load("user.product");
        assertEquals(1, left.size());
        assertEquals("p1", Product.deserialize((byte[]) left.elementAt(0)).productID);
        StorageHandler.deleteStore("user.product");
        // Once the store has been deleted, getNumRecords reports 0 rather than failing.
        assertEquals(0, StorageHandler.getNumRecords("user.product"));
    }
}
