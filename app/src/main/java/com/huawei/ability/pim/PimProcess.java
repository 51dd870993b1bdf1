/*
 * Reads phone numbers from the device's contact lists through the PIM API and reports whether that
 * API is present. getPhoneNumber opens every contact list read-only, walks its items and turns
 * each telephone value into a two-element String array of name and number. The pairs go into the
 * shared data vector, which is cleared at the start of each call. The vector returned is that same
 * object, not a copy. isPimSupport only checks a system property and does not touch any list.
 */
package com.huawei.ability.pim;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class PimProcess {

    /**
     * Filled anew by each getPhoneNumber.
     */
    Vector data = new Vector();

    /**
     * Collects {name, number} pairs from all contact lists; returns null on any failure.
     */
    public Vector getPhoneNumber() {
        data.removeAllElements();
        try {
            PIM pim = PIM.getInstance();
            String[] categories = pim.listPIMLists(PIM.CONTACT_LIST);

            for (int j = 0; j < categories.length; j++) {
                PIMList list = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, categories[j]);
                Enumeration items = list.items();
                while (items.hasMoreElements()) {
                    PIMItem item = (PIMItem) items.nextElement();
                    // Support for TEL is a property of the list, so a list without it adds nothing
                    // for any of its items.
                    if (list.isSupportedField(Contact.TEL)) {
                        for (int i = 0; i < item.countValues(Contact.TEL); i++) {
                            // One pair is built per telephone value, so a contact with three
                            // numbers yields three pairs that share the same name.
                            String[] record = new String[2];
                            record[1] = item.getString(Contact.TEL, i);
                            // The name is chosen in order: the first FORMATTED_NAME value,
                            // otherwise the first NAME array, otherwise the number itself.
                            if (list.isSupportedField(Contact.FORMATTED_NAME)
                                    && item.countValues(Contact.FORMATTED_NAME) > 0) {
                                record[0] = item.getString(Contact.FORMATTED_NAME, 0);
                            } else if (list.isSupportedField(Contact.NAME)
                                    && item.countValues(Contact.NAME) > 0) {
                                // Elements 0 and 1 of the NAME array are used on their own or
                                // joined with no separator, so "A" and "B" give "AB". When both
                                // are null, record[0] stays null.
                                if (item.getStringArray(Contact.NAME, 0)[0] == null
                                        && item.getStringArray(Contact.NAME, 0)[1] != null) {
                                    record[0] = item.getStringArray(Contact.NAME, 0)[1];
                                } else if (item.getStringArray(Contact.NAME, 0)[0] != null
                                        && item.getStringArray(Contact.NAME, 0)[1] == null) {
                                    record[0] = item.getStringArray(Contact.NAME, 0)[0];
                                } else if (item.getStringArray(Contact.NAME, 0)[0] != null
                                        && item.getStringArray(Contact.NAME, 0)[1] != null) {
                                    StringBuffer tempBuffer = new StringBuffer();
                                    tempBuffer.append(item.getStringArray(Contact.NAME, 0)[0]);
                                    tempBuffer.append(item.getStringArray(Contact.NAME, 0)[1]);
                                    record[0] = tempBuffer.toString();
                                }
                            }

                            // Fall back to the number when the contact has no name
                            if (record[0] == null) {
                                record[0] = record[1];
                            }

                            // A null telephone value makes both slots null, so such entries are
                            // dropped here.
                            if (record[0] != null && record[1] != null) {
                                data.addElement(record);
                            }
                        }
                    }
                }
                list.close();
            }
        } catch (Exception e) {
            // Any exception, even from a single list, discards the whole result, although data
            // still holds the pairs added before the failure.
            return null;
        }
        return data;
    }

    /**
     * Only the presence of the microedition.pim.version property counts; its value is never
     * inspected.
     */
    public boolean isPimSupport() {
        boolean flag = false;
        try {
            String version = System.getProperty("microedition.pim.version");
            if (version != null) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
}
