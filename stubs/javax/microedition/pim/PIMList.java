/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no MicroEmulator jar serves: the phone's
 * contacts (a device's), in one contact list that a test's own calls fill.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIMList
{
    private final Vector items;

    PIMList(Vector items)
    {
        synchronized (PIM.getInstance())
        {
            this.items = (Vector) items.clone();
        }
    }

    public Enumeration items()
    {
        return items.elements();
    }

    public boolean isSupportedField(int field)
    {
        return field == Contact.TEL || field == Contact.FORMATTED_NAME || field == Contact.NAME;
    }

    /**
     * Does nothing; JSR-75 makes later calls on a closed list throw.
     */
    public void close()
    {
    }
}
