/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no MicroEmulator jar serves: the phone's
 * contacts (a device's), in one contact list that a test's own calls fill.
 */
package javax.microedition.pim;

import java.util.Vector;

public class PIM
{
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final String CONTACTS = "Contacts";
    private static final PIM instance = new PIM();
    final Vector contacts = new Vector();

    public static PIM getInstance()
    {
        return instance;
    }

    public String[] listPIMLists(int type)
    {
        return type == CONTACT_LIST ? new String[] { CONTACTS } : new String[0];
    }

    /**
     * The mode is ignored here, whereas JSR-75 opens the list with the access that mode asks for.
     */
    public PIMList openPIMList(int type, int mode, String name) throws PIMException
    {
        if (type != CONTACT_LIST || !CONTACTS.equals(name))
        {
            throw new PIMException("no list " + name);
        }
        return new PIMList(contacts);
    }

    /** A contact of the phone: its formatted name (may be null), name parts and numbers. */
    public synchronized void addContact(String formattedName, String[] name, String[] tels)
    {
        contacts.addElement(new PIMItem(formattedName, name, tels));
    }

    public synchronized void removeAllContacts()
    {
        contacts.removeAllElements();
    }
}
