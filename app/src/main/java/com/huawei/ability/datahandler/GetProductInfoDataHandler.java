/*
 * Builds URLs for the product-info query with two sets of parameters, and parses the UTF-8 XML
 * reply into a Vector. The Vector holds "000000" followed by one Product for each product element
 * that has attributes. Only start tags are examined. An error element stops the loop, and
 * ErrorCodeTool supplies the whole result instead; a null return means the bytes could not be
 * parsed at all.
 */
package com.huawei.ability.datahandler;

import com.huawei.ability.config.DataHandler;
import com.huawei.ability.model.Product;
import com.huawei.ability.urlencoder.URLEncoder;
import com.huawei.ability.utils.ErrorCodeTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GetProductInfoDataHandler extends DataHandler
{
    private GetProductInfoDataHandler()
    {
    }
    
    
    /**
     * Queries by product id, filter and subcontent id; each is URL-encoded, and the language and
     * sid suffixes are added last.
     */
    public static String getUrl(String productid, String filter,
        String subcontentid)
    {
        StringBuffer result = new StringBuffer();
        result.append(serverAddress);
        result.append("/esg/getproductinfo.do?");
        result.append("&productid=").append(URLEncoder.encode(productid))
            .append("&filter=").append(URLEncoder.encode(filter))
            .append("&subcontentid=").append(URLEncoder.encode(subcontentid));

        result.append(addLang(1));
        result.append(addSid(1));

        return result.toString();
    }
    
    /**
     * Same endpoint as getUrl, but it selects by filter, subcontent id and type instead of a
     * product id.
     */
    public static String getSDPC06Url(String filter,
            String subcontentid, String type)
        {
            StringBuffer result = new StringBuffer();
            result.append(serverAddress);
            result.append("/esg/getproductinfo.do?");
           
            result.append("&filter=").append(URLEncoder.encode(filter))
                .append("&subcontentid=").append(URLEncoder.encode(subcontentid))
                .append("&type=").append(URLEncoder.encode(type));

            result.append(addLang(1));
            result.append(addSid(1));

            return result.toString();
    }
    
    public static Vector parseData(byte[] in)
    {
        KXmlParser p = new KXmlParser();
        Vector result = null;

        try
        {
            p.setInput(new InputStreamReader(new ByteArrayInputStream(in),
                "UTF-8"));
            result = parseXML(p);
        }
        catch (Exception e)
        {
            
        }

        return result;
    }
    
    private static Vector parseXML(KXmlParser p) throws XmlPullParserException,
        IOException
    {
        int eventType = p.getEventType();
        Vector result = new Vector();
        boolean success = true;
        result.addElement("000000");

        String lastTag = "";
        String key = "";
        String value = "";

        // Each product element gets a fresh object that is added to result at once, so no values
        // carry over from one product to the next.
        Product product = null;

        while (eventType != XmlPullParser.END_DOCUMENT && success)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    lastTag = p.getName();

                    if ("error".equals(lastTag))
                    {
                        success = false;
                    }

                    // Elements without attributes are ignored. For example, two product elements
                    // with attributes give a Vector of size 3, while a reply whose products have
                    // none gives only the "000000" entry.
                    if ("product".equals(lastTag)
                        && p.getAttributeCount() >= 1)
                    {
                        product = new Product();
                        for (int index = 0; index < p.getAttributeCount(); index++)
                        {
                            key = p.getAttributeName(index);
                            // Values are only trimmed; unlike the content handler, no
                            // special-character translation is applied.
                            value = p.getAttributeValue(index).trim();
                            setValue(key, value, product);
                        }

                        result.addElement(product);
                    }

                    break;
            }
            eventType = p.next();
        }

        // By the time ErrorCodeTool reads the parser, it has already moved one event past the
        // error start tag.
        if (!success)
        {
            result = ErrorCodeTool.getFailedResult(p);
        }

        return result;
    }

    /**
     * Unmatched attribute names are ignored, and if a name repeats, the last value wins.
     */
    private static void setValue(String key, String value,Product product)
    {
        if ("productid".equals(key))
        {
            product.productID=value;
        }
        else if ("productname".equals(key))
        {
            product.productName=value;
        }
        else if ("productdesc".equals(key))
        {
            product.productDesc=value;
        }
        else if ("status".equals(key))
        {
            product.status=value;
        }
        else if ("ptype".equals(key))
        {
            product.pType=value;
        }
    }
}
