/*
 * Checks two platform wrappers. The contact reader turns each phone number into a name/number
 * pair. The SMS sender delivers texts to the installed SmsCenter and refuses malformed numbers.
 * The first test clears the shared contact list before adding its own contacts, so the expected
 * string depends only on those four entries.
 */
package com.huawei.ability.pim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.ability.J2me;
import com.phone.sms.SmsCenter;

import java.util.Vector;

import javax.microedition.pim.PIM;

import org.junit.Test;

public class PimTest
{
    @Test
    public void eachNumberOfTheContactsComesWithItsName()
    {
        // Contacts from earlier runs would add pairs to the expected string.
        PIM.getInstance().removeAllContacts();
        PIM.getInstance().addContact("Robin Hood", null, new String[] { "0101", "0102" });
        // The second array's entries are joined with no separator to form the name, so "Scarlet"
        // and "Will" give "ScarletWill".
        PIM.getInstance().addContact(null, new String[] { "Scarlet", "Will" }, new String[] { "0103" });
        // With neither a name nor names, the number itself stands in as the name, giving
        // "0104=0104".
        PIM.getInstance().addContact(null, null, new String[] { "0104" });
        // A contact without numbers yields no pair at all, even though it has a name.
        PIM.getInstance().addContact("Nobody", null, null);
        PimProcess process = new PimProcess();
        // The first result is thrown away; asserting on the second call shows a repeated read does
        // not duplicate pairs.
        process.getPhoneNumber();
        Vector numbers = process.getPhoneNumber();
        StringBuffer pairs = new StringBuffer();
        for (int i = 0; i < numbers.size(); i++)
        {
            String[] pair = (String[]) numbers.elementAt(i);
            pairs.append(pair[0]).append('=').append(pair[1]).append(';');
        }
        assertEquals("Robin Hood=0101;Robin Hood=0102;ScarletWill=0103;0104=0104;", pairs.toString());
    }

    @Test
    public void textMessagesGoToTheirNumber() throws Exception
    {
        J2me.root();
        // The count is taken before sending, so messages left in the center by other tests do not
        // shift the sublist that is checked.
        SmsCenter center = SmsCenter.install();
        int before = center.sent().size();
        SmsSender.syncSendSms("5550101", "Meet at the old oak");
        SmsSender.sendSms("5550102", "Bring arrows");
        // Polls up to 300 × 10 ms = 3 s because sendSms may deliver on another thread; the loop
        // stops as soon as both messages are in.
        for (int i = 0; i < 300 && center.sent().size() < before + 2; i++)
        {
            Thread.sleep(10);
        }
        assertEquals("[5550101: Meet at the old oak, 5550102: Bring arrows]",
                center.sent().subList(before, before + 2).toString());
        try
        {
            // A malformed number throws SMSErrorException before anything is recorded, so the sent
            // count stays at before + 2.
            SmsSender.syncSendSms("not-a-number", "lost");
            fail("a bad number is not sent");
        }
        catch (SMSErrorException e)
        {
            assertEquals(before + 2, center.sent().size());
        }
        assertTrue(!new PimProcess().isPimSupport());
    }
}
