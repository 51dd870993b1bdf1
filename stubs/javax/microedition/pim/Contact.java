/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no MicroEmulator jar serves: the phone's
 * contacts (a device's), in one contact list that a test's own calls fill.
 */
package javax.microedition.pim;

/**
 * Unlike JSR-75's Contact, this one does not extend PIMItem.
 */
public interface Contact
{
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    /** Indices into the NAME array. */
    int NAME_FAMILY = 0, NAME_GIVEN = 1;
}
