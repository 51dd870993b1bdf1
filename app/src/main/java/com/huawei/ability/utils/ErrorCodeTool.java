/*
 * Turns an XML operator response into a two-element status result: text inside an info element
 * yields the success code "000000" with that text, otherwise "111111" with an error description.
 * Both public entry points go through parseXML, and getErrorDesc replaces descriptions for error
 * codes starting with 1 or 2 with the localized "failed" string from Locale, which needs
 * Locale.init to have run.
 */
package com.huawei.ability.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ErrorCodeTool
{

    
    private ErrorCodeTool()
    {
    }

    
    /**
     * The Vector always starts with "111111"; the description follows only if parsing succeeds, so
     * after any exception it holds one element. The parser must already have its input set.
     */
    public static Vector getFailedResult(KXmlParser parser)
    {
        String result[] = null;
        Vector vec = new Vector();
        vec.addElement("111111");
        try
        {
            result = parseXML(parser);
            vec.addElement(result[1]);
        }
        catch(Exception e)
        {
        }
        return vec;
    }

    
    /**
     * Reads data as UTF-8 XML; any failure, including a null data array, is swallowed and yields
     * null.
     */
    public static String[] getOperatorResult(byte data[])
    {
        KXmlParser parser = new KXmlParser();
        String result[] = null;
        try
        {
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
            result = parseXML(parser);
        }
        catch(Exception e)
        {
        }
        return result;
    }
    
    
    private static String[] parseXML(KXmlParser parser)
        throws IOException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        String info = "";
        String errcode = "";
        String errdesc = "";
        String tagName = "";
        String value = "";
        boolean eof = false;
        // Event codes follow XmlPullParser: 1 end of document, 2 start tag, 4 text. tagName keeps
        // the latest start tag, so text after a closing tag is credited to the last opened
        // element.
        for(; eventType != 1 && !eof; eventType = parser.next())
            switch(eventType)
            {
            case 2: // '\002'
                tagName = parser.getName();
                break;

            case 4: // '\004'
                value = parser.getText().trim();
                if("info".equals(tagName))
                {
                    info = value;
                    // The first info text ends the scan; the loop update still advances the parser
                    // once before the flag is checked.
                    eof = true;
                    break;
                }
                if("errcode".equals(tagName))
                    errcode = value;
                if("errdesc".equals(tagName))
                    errdesc = value;
                break;
            }

        String result[] = new String[2];
        if(eof)
        {
            result[0] = "000000";
            result[1] = info;
        } else
        {
            result[0] = "111111";
            result[1] = getErrorDesc(errcode, errdesc);
        }
        return result;
    }

    
    public static String getErrorDesc(String errcode, String errdesc)
    {
        // An empty errcode matches neither prefix, so errdesc is returned unchanged.
        if(errcode.startsWith("1") || errcode.startsWith("2"))
            return Locale.getResource("failed");
        else
            return errdesc;
    }
}
