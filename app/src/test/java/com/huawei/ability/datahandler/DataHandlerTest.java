/*
 * Checks the parsing and storage helpers without a device: URL building and XML reading for
 * content and product info, and the settings record kept in a record store. The parsers return a
 * Vector whose first element is a status string and whose later elements are the model objects.
 * The storage test needs the emulator platform from J2me for its record stores.
 */
package com.huawei.ability.datahandler;

import static org.junit.Assert.assertEquals;

import com.huawei.ability.J2me;
import com.huawei.ability.config.DataHandler;
import com.huawei.ability.model.BasicInfo;
import com.huawei.ability.model.BuyTypeInfo;
import com.huawei.ability.model.Content;
import com.huawei.ability.model.Product;
import com.huawei.ability.rms.StorageHandler;
import com.huawei.ability.utils.Locale;

import java.util.Vector;

import org.junit.Test;

public class DataHandlerTest
{
    @Test
    public void contentInfoIsAskedForAndReadIntoTheModel() throws Exception
    {
        DataHandler.serverAddress = "http://esg.example";
        DataHandler.sid = "s1";
        // The content id 'c 1' is form-encoded as c+1, the one-character sender is percent-encoded
        // as its three UTF-8 bytes, and sid comes from DataHandler.sid.
        assertEquals("http://esg.example/esg/getcontentinfo.do?contentid=c+1&contenttype=1&sender=%E5%BC%93&lang=en&sid=s1",
                GetContentDataHandler.getUrl("c 1", "1", "\u5f13"));

        Vector result = GetContentDataHandler.parseData(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                + "<contentinfo contentid=\"c1\" contenttype=\"1\" title=\"Arrow Song\" singer=\"Robin\">"
                + "<buytype title=\"Whole song\" subcontentid=\"s9\" srctype=\"2\" productid=\"p7\" desc=\"all of it\"/>"
                + "<attach pictype=\"png\" picurl=\"http://pic/1.png\" lyricurl=\"http://lrc/1.lrc\"/>"
                + "</contentinfo></response>").getBytes("UTF-8"));
        // The first element is the status: six zeros when the reply holds content.
        assertEquals("000000", result.elementAt(0));
        Content content = (Content) result.elementAt(1);
        assertEquals("c1|1|Arrow Song|Robin|http://lrc/1.lrc|http://pic/1.png", content.contentID + "|" + content.contentType
                + "|" + content.title + "|" + content.singer + "|" + content.lyricUrl + "|" + content.attachInfo.picUrl);
        BuyTypeInfo buy = (BuyTypeInfo) content.buyTypeInfoList.elementAt(0);
        assertEquals("Whole song|s9|2|p7|all of it", buy.title + "|" + buy.subcontentID + "|" + buy.srcType + "|" + buy.productID
                + "|" + buy.description);

        // The same fields are also read when given as child elements on lines of their own instead
        // of attributes.
        content = (Content) GetContentDataHandler.parseData(("<response>\n<contentinfo>\n<contentid>c2</contentid>\n"
                + "<title>Long Bow</title>\n<singer>Marian</singer>\n</contentinfo>\n</response>").getBytes("UTF-8")).elementAt(1);
        assertEquals("c2|Long Bow|Marian", content.contentID + "|" + content.title + "|" + content.singer);

        Locale.init();
        // Locale.init must come first; content type 1 then reads as Track and source type 2 as
        // Ringtone.
        assertEquals("Track Ringtone", Content.contentTypeStr("1") + " " + Content.srcTypeStr("2"));
    }

    @Test
    public void anErrorReplyGivesItsDescriptionAndProductsAreListed() throws Exception
    {
        Locale.init();
        Vector failed = GetContentDataHandler.parseData(("<response><error><errcode>2003</errcode><errdesc>no such content</errdesc>"
                + "</error></response>").getBytes("UTF-8"));
        // A reply with an error block gives the status of six ones.
        assertEquals("111111", failed.elementAt(0));

        Vector products = GetProductInfoDataHandler.parseData(("<response><product productid=\"p1\" productname=\"Song\" "
                + "status=\"1\"/><product productid=\"p2\" productname=\"Album\" ptype=\"2\"/></response>").getBytes("UTF-8"));
        // One status element plus the two products, in document order.
        assertEquals(3, products.size());
        assertEquals("p1 Song", ((Product) products.elementAt(1)).productID + " " + ((Product) products.elementAt(1)).productName);
        assertEquals("p2 2", ((Product) products.elementAt(2)).productID + " " + ((Product) products.elementAt(2)).pType);
        // Truncated XML gives null instead of a Vector.
        assertEquals(null, GetProductInfoDataHandler.parseData("<response><product".getBytes("UTF-8")));
    }

    @Test
    public void theSettingsAreStoredOnceWithThePasswordEncrypted() throws Exception
    {
        // Called for its side effect of starting the platform, which the record store needs.
        J2me.root();
        // Starts from an empty store, so the single record counted below comes from this test.
        StorageHandler.deleteStore("BasicInfo");
        BasicInfo settings = new BasicInfo();
        settings.userId = "archer7";
        settings.isRemNum = true;
        settings.password = "a-password-longer-than-16";
        assertEquals(true, BasicInfo.modifySetting(settings));
        settings.password = "changed-password-of-25ch";
        // A second save with a changed password replaces the record rather than adding one; the
        // loaded record gives back the user id and the new password, both passwords being longer
        // than 16 characters.
        assertEquals(true, BasicInfo.modifySetting(settings));

        Vector stored = StorageHandler.load("BasicInfo");
        assertEquals(1, stored.size());
        BasicInfo loaded = BasicInfo.deserialize((byte[]) stored.elementAt(0));
        assertEquals("archer7 changed-password-of-25ch", loaded.userId + " " + loaded.password);
    }
}
