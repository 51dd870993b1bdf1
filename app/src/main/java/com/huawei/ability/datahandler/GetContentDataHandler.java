/*
 * Builds the request URL for a content-info query and turns the UTF-8 XML reply into a Vector. A
 * pull-parser loop passes the attributes of contentinfo, buytype and attach elements to one shared
 * setValue, and stores text under the name of the element opened last. A successful result holds
 * the status string "000000" followed by a single Content. An error element stops parsing, and the
 * whole result then comes from ErrorCodeTool instead.
 */
package com.huawei.ability.datahandler;

import com.huawei.ability.config.DataHandler;
import com.huawei.ability.model.AttachInfo;
import com.huawei.ability.model.BuyTypeInfo;
import com.huawei.ability.model.Content;
import com.huawei.ability.urlencoder.URLEncoder;
import com.huawei.ability.utils.ErrorCodeTool;
import com.huawei.ability.utils.StringProcess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GetContentDataHandler extends DataHandler
{
    private GetContentDataHandler()
    {
    }
    
    /**
     * Each parameter is URL-encoded before it is appended, and the DataHandler language and sid
     * suffixes go last.
     */
    public static String getUrl(String contentid, String contenttype,
        String sender)
    {
        StringBuffer result = new StringBuffer();
        result.append(serverAddress);
        result.append("/esg/getcontentinfo.do?");
        result.append("contentid=").append(URLEncoder.encode(contentid));
        result.append("&contenttype=").append(URLEncoder.encode(contenttype));
        result.append("&sender=").append(URLEncoder.encode(sender));

        result.append(addLang(1));
        result.append(addSid(1));

        return result.toString();
    }
    
    /**
     * Any exception is swallowed, so null means the bytes could not be read or parsed, which is
     * different from the error result that parseXML builds.
     */
    public static Vector parseData(byte[] in)
    {
        KXmlParser p = new KXmlParser();
        Vector result = null;
        try
        {
            p.setInput(new InputStreamReader(
                new ByteArrayInputStream(in), "UTF-8"));
            result = parseXML(p);
            
        }
        catch (Exception e)
        {
            
        }

        return result;
    }
    
    private static Vector parseXML(KXmlParser p)
        throws IOException, XmlPullParserException
    {
        Vector result = new Vector();
        boolean success = true;
        String lastTag = "";
        int eventType = p.getEventType();
        result.addElement("000000");
        Content content = new Content();
        BuyTypeInfo buyTypeInfo = null;

        // The list exists even when there is no buytype element, so callers get an empty Vector
        // rather than null.
        content.buyTypeInfoList = new Vector();

        while (eventType != XmlPullParser.END_DOCUMENT && success)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    lastTag = p.getName();
                    // Clearing success ends the loop only after p.next() below has run, so
                    // ErrorCodeTool reads a parser that is one event past the error start tag.
                    if ("error".equals(lastTag))
                    {
                        success = false;
                    }

                    if ("contentinfo".equals(lastTag)
                        && p.getAttributeCount() >= 1)
                    {
                        doAllSetValue(p, content, null);
                    }
                    else if ("buytype".equals(lastTag)
                        && p.getAttributeCount() >= 1)
                    {
                        // Each buytype element gets its own BuyTypeInfo, appended in document
                        // order; two buytype elements give two entries.
                        buyTypeInfo = new BuyTypeInfo();
                        doAllSetValue(p, content, buyTypeInfo);
                        content.buyTypeInfoList.addElement(buyTypeInfo);
                    }
                    else if ("attach".equals(lastTag)
                        && p.getAttributeCount() >= 1)
                    {
                        // The AttachInfo must exist before its attributes arrive, because setValue
                        // writes pictype, picurl and lyricurl straight into content.attachInfo; a
                        // later attach element replaces the earlier one.
                        content.attachInfo = new AttachInfo();
                        doAllSetValue(p, content, null);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    String text = StringProcess.translateSpecialChar(p.getText()
                        .trim());
                    // white space between elements keeps the value just read
                    if (text.length() > 0)
                    {
                        // Text is passed with no BuyTypeInfo, so a title given as element text
                        // goes to the Content, not to a buy type.
                        setValue(lastTag, text, content, null);
                    }
                    break;
                default:
                    
                    break;
            }
            eventType = p.next();
        }
        if (success)
        {
            result.addElement(content);
        }
        else
        {
            result = ErrorCodeTool.getFailedResult(p);
        }
        
        return result;
    }
    
    /**
     * Attribute values are trimmed and passed through translateSpecialChar, the same treatment
     * that element text gets.
     */
    private static void doAllSetValue(KXmlParser p, Content content,
        BuyTypeInfo buyTypeInfo)
    {
        String key = null;
        String value = null;

        for (int index = 0; index < p.getAttributeCount(); index++)
        {
            key = p.getAttributeName(index);
            value = StringProcess.translateSpecialChar(p.getAttributeValue(
                index).trim());

            setValue(key, value, content, buyTypeInfo);
        }
    }
    
    /**
     * The first four keys are tested apart from the chain below, and each keeps its current value
     * unless the key matches. The chain then sets at most one more field. Keys used only by
     * BuyTypeInfo expect the non-null buyTypeInfo that only the buytype branch passes, and the
     * attach keys expect content.attachInfo to be set. Unknown keys change nothing.
     */
    private static void setValue(String key, String value, Content content,
        BuyTypeInfo buyTypeInfo)
    {
        content.contentID = "contentid".equals(key) ? value : content.contentID;
        content.contentType = "contenttype".equals(key) ? value
            : content.contentType;
        content.catalogID = "catalogid".equals(key) ? value : content.catalogID;
        content.info = "info".equals(key) ? value : content.info;

        // A title from contentinfo names the Content; a title from a buytype element names that
        // buy type.
        if ("title".equals(key))
        {
            if (buyTypeInfo == null)
            {
                content.title = value;
            }
            else
            {
                buyTypeInfo.title = value;
            }
        }
        else if ("singer".equals(key))
        {
            content.singer = value;
        }
        else if ("pictype".equals(key))
        {
            content.attachInfo.picType = value;
        }
        else if ("picurl".equals(key))
        {
            content.attachInfo.picUrl = value;
        }
        else if ("lyricurl".equals(key))
        {
            // The lyric URL is stored twice, on the attach info and directly on the Content.
            content.attachInfo.lyricUrl = value;
            content.lyricUrl = value;
        }
        else if ("subcontentid".equals(key))
        {
            buyTypeInfo.subcontentID = value;
        }
        else if ("srctype".equals(key))
        {
            buyTypeInfo.srcType = value;
        }
        else if ("saletype".equals(key))
        {
            buyTypeInfo.saleType = value;
        }
        else if ("productid".equals(key))
        {
            buyTypeInfo.productID = value;
        }
        else if ("desc".equals(key))
        {
            buyTypeInfo.description = value;
        }
        else if ("ptype".equals(key))
        {
            buyTypeInfo.pType = value;
        }
        else if ("preview".equals(key))
        {
            buyTypeInfo.preview = value;
        }
        else if ("promoid".equals(key))
        {
            buyTypeInfo.promoid = value;
        }
        else if ("promo".equals(key))
        {
            buyTypeInfo.promo = value;
        }
        else if ("promodesc".equals(key))
        {
            buyTypeInfo.promodesc = value;
        }
        else if ("demo".equals(key))
        {
            buyTypeInfo.demo = value;
        }
        else if ("drmdesc".equals(key))
        {
            buyTypeInfo.drmdesc = value;
        }
    }
}
