/*
 * Loads the UI strings for the selected language and serves them by key. init picks a language
 * name from DataHandler.languageResourece using DataHandler.languageID, reads
 * /language/<lang>/resource_<lang>.xml, and parses each element's text into the shared prop table
 * keyed by element name. getResource reads that table, so init must run first; until then prop is
 * null.
 */
package com.huawei.ability.utils;

import com.huawei.ability.config.DataHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Locale
{

    
    private static Properties prop;

    
    private Locale()
    {
    }

    public static void init()
    {
        String lang = null;
        try
        {
            int max = DataHandler.languageResourece.size();
            lang = (String)DataHandler.languageResourece.elementAt(0);
            // An in-range ID keeps its language: for ID 2 with names [en, zh, fr] the loop sets
            // the ID to 0 at i = 0 and 1, then matches fr at i = 2 and restores 2. A match is
            // reached at or before index id because temp came from that index.
            if(DataHandler.languageID < max)
            {
                String temp = (String)DataHandler.languageResourece.elementAt(DataHandler.languageID);
                int id = DataHandler.languageID;
                for(int i = 0; i < max; i++)
                {
                    if(temp.equals(DataHandler.languageResourece.elementAt(i)))
                    {
                        lang = temp;
                        DataHandler.languageID = id;
                        break;
                    }
                    DataHandler.languageID = 0;
                }

            } else
            {
                // An out-of-range ID falls back to the first language and resets the stored ID to
                // 0.
                lang = (String)DataHandler.languageResourece.elementAt(0);
                DataHandler.languageID = 0;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("/language/").append(lang).append("/resource_").append(lang).append(".xml");
            byte xParam[] = ResourceStreamUtil.getResourceAsByteArray(sb.toString());
            KXmlParser parser = new KXmlParser();
            // prop is replaced before parsing, so a parse error leaves it partly filled; an empty
            // language list throws earlier at elementAt(0) and leaves prop unchanged. Every
            // exception is swallowed.
            prop = new Properties();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(xParam), "UTF-8"));
            parseXML(parser);
        }
        catch(Exception e)
        {
        }
    }

    
    protected static void parseXML(KXmlParser parser)
        throws XmlPullParserException, IOException
    {
        int eventType = parser.getEventType();
        String tagName = "";
        String value = "";
        while(eventType != 1) 
            switch(eventType)
            {
            case 2: // '\002'
                String name = parser.getName();
                // The root resources tag is skipped so it never becomes a key; every other start
                // tag names the entry for the text that follows.
                if(name != null && !"resources".equals(name))
                    tagName = name;
                eventType = parser.next();
                break;

            case 3: // '\003'
                eventType = parser.next();
                break;

            case 4: // '\004'
                value = parser.getText().trim();
                // Whitespace-only text between tags trims to empty and is dropped, so indentation
                // does not overwrite entries.
                if(value != null && !"".equals(value))
                    prop.setProperty(tagName, value);
                eventType = parser.next();
                break;

            default:
                eventType = parser.next();
                break;
            }
    }

    
    public static String getResource(String Key)
    {
        String value = prop.getProperty(Key);
        // A missing key yields an empty string rather than null.
        return value != null ? value : "";
    }

    
    public static String getResource(String Key, String args[])
    {
        if(args == null || args.length == 0)
            return getResource(Key);
        String source = getResource(Key);
        StringBuffer sb = new StringBuffer();
        int argFlag = 0;
        int startPos = 0;
        int endPos = 0;
        do
        {
            // Each { consumes the next argument in order, and the scan resumes three characters
            // later, assuming a {n} form whose digit is ignored. For "Hello {0}, you have {1}
            // items" with [Bob, 3]: the { at 6 gives "Hello Bob" and resumes at 9; the { at 20
            // adds ", you have 3" and resumes at 23; the arguments run out and " items" is
            // appended.
            if(startPos >= source.length() || argFlag >= args.length)
                break;
            endPos = source.indexOf("{", startPos);
            if(endPos == -1)
                break;
            sb.append(source.substring(startPos, endPos));
            // A null or empty argument removes its placeholder; placeholders beyond the last
            // argument stay in the text.
            if(args[argFlag] != null && args[argFlag].length() != 0)
                sb.append(args[argFlag]);
            argFlag++;
            startPos = endPos + 3;
        } while(true);
        sb.append(source.substring(startPos, source.length()));
        return sb.toString();
    }
}
