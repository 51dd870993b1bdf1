/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no MicroEmulator jar serves: the phone's
 * contacts (a device's), in one contact list that a test's own calls fill.
 */
package javax.microedition.pim;

public class PIMItem
{
    private final String formattedName;
    private final String[] name;
    private final String[] tels;

    PIMItem(String formattedName, String[] name, String[] tels)
    {
        this.formattedName = formattedName;
        this.name = name;
        this.tels = tels;
    }

    public int countValues(int field)
    {
        switch (field)
        {
        case Contact.TEL:
            return tels == null ? 0 : tels.length;
        case Contact.FORMATTED_NAME:
            return formattedName == null ? 0 : 1;
        case Contact.NAME:
            return name == null ? 0 : 1;
        default:
            return 0;
        }
    }

    public String getString(int field, int index)
    {
        if (index >= countValues(field))
        {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        // Any field but TEL returns the formatted name here, even NAME, which JSR-75 rejects as
        // not a string field.
        return field == Contact.TEL ? tels[index] : formattedName;
    }

    public String[] getStringArray(int field, int index)
    {
        if (field != Contact.NAME || index >= countValues(field))
        {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return name;
    }
}
