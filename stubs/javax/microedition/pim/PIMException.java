/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no MicroEmulator jar serves: the phone's
 * contacts (a device's), in one contact list that a test's own calls fill.
 */
package javax.microedition.pim;

/**
 * Carries no reason code, unlike JSR-75's PIMException.
 */
public class PIMException extends Exception
{
    public PIMException(String msg)
    {
        super(msg);
    }
}
