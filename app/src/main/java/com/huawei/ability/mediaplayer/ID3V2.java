/*
 * Reads an ID3v2 tag from the start of an MP3 stream and turns its text frames into strings.
 * disposeMP3 must run first. It checks the header, works out the tag size, and stores each frame
 * body except cover pictures in tags under its 4-character frame name. getTagText then decodes a
 * stored body by its leading encoding byte. For encoding 0 it has checkEncoding guess a charset
 * once, from all encoding-0 text frames together, and caches the guess in possibleEncoding for
 * later calls.
 */
package com.huawei.ability.mediaplayer;

import com.huawei.ability.lyric.ParseEncoding;
import com.huawei.ability.utils.Arrays;
import com.huawei.ability.utils.HashMap;
import com.huawei.ability.utils.StringProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 类或接口描述：解析MP3的ID3V2标签.<br>
 * <br>
 * 
 */
public class ID3V2
{
    /**
     * 日志的类标识.
     */
    private static final String TAG = "ID3V2";
    
    /**
     * 歌曲名称.
     */
    public static final String TIT2 = "TIT2";
    
    /**
     * 演唱者.
     */
    public static final String TPE1 = "TPE1";
    
    /**
     * 所属专辑.
     */
    public static final String TALB = "TALB";
    
    /**
     * 唱片集中的音轨.
     */
    public static final String TRCK = "TRCK";
    
    /**
     * 歌曲发布的时间  .
     */
    public static final String TYER = "TYER";
    
    /**
     * 歌曲类型.
     */
    public static final String TCON = "TCON";
    
    /**
     * 歌曲注释.
     */
    public static final String COMM = "COMM";
    
    /**
     * 歌曲的封面照片  .
     */
    public static final String APIC = "APIC";
    
    /**
     * 标签的总体大小byte.
     */
    private int tagSize = -1;
    
    /**
     * 存放ID3V2子标签的容器.
     */
    private HashMap tags = new HashMap();
    
    /**
     * 可能的编码.
     */
    private String possibleEncoding;
    
    /**
     * 构造函数.
     */
    public ID3V2()
    {
    }
    
    /**
     * 方法的功能描述：判断是否支持，就取出标签内容，如是遇到照片，就跳过.
     * 
     * @param is
     *            要解析的MP3文件
     * @return 经循环解析MP3文件标签后，返回的boolean值.
     * @throws IOException
     *             流读写异常IOException
     */
    public boolean disposeMP3(InputStream is) throws IOException
    {
        // The 10-byte ID3v2 header holds 'ID3', two version bytes, a flags byte, and four size
        // bytes at offsets 6 to 9.
        byte[] buffer = new byte[10];
        int len = is.read(buffer);
        // A stream that does not open with ID3 has no tag to read, so nothing is parsed and
        // tagSize keeps its earlier value (-1 on a new instance).
        if (buffer[0] != 'I' || buffer[1] != 'D' || buffer[2] != '3')
        {
            return false;
        }
        else if (len >= 3)
        {
            int b1 = buffer[6] & 0xFF;
            int b2 = buffer[7] & 0xFF;
            int b3 = buffer[8] & 0xFF;
            int b4 = buffer[9] & 0xFF;
            // Each size byte adds 7 bits (the ID3v2 syncsafe size), most significant first; e.g.
            // size bytes 0,0,2,1 give 1 + (2 << 7) = 257 bytes of tag after the header.
            tagSize = b4 + (b3 << 7) + (b2 << 14) + (b1 << 21);
        }
        else
        {
            return false;
        }
        
        // The method returns false here even though tagSize already holds the parsed size, so
        // getTagSize still reports it.
        if (tagSize > 51200)
        {
            // 长度太大不扫描
            return false;
        }
        
        // start counts bytes taken from the stream so far, beginning after the 10-byte header just
        // read.
        int start = 10;
        while (start < tagSize)
        {
            // 获得子标签的标签名和大小
            int subTagSize = 0;
            byte[] subTagBytes = new byte[10];
            // Each frame begins with a 10-byte header: a 4-character name, a 4-byte size and 2
            // flag bytes.
            is.read(subTagBytes);
            // A zero first byte means the padding after the last frame has been reached.
            if (subTagBytes[0] == 0)
            {
                break;
            }
            else
            {
                // 标签名称
                String tagName = new StringBuffer().append((char)(subTagBytes[0]))
                        .append((char)(subTagBytes[1])).append((char)(subTagBytes[2]))
                        .append((char)(subTagBytes[3])).toString();
                // 标签值大小---1个byte值占一个字节
                int b1 = (subTagBytes[4] & 0xFF) << 24;
                int b2 = (subTagBytes[5] & 0xFF) << 16;
                int b3 = (subTagBytes[6] & 0xFF) << 8;
                int b4 = subTagBytes[7] & 0xFF;
                // Frame sizes here are plain big-endian 32-bit integers, not syncsafe; e.g. 00 00
                // 01 02 gives 258. A set top bit makes the int negative, and the check below ends
                // the scan.
                subTagSize = b1 | b2 | b3 | b4;
                if (subTagSize < 0)
                {
                    break;
                }
                
                if (!APIC.equals(tagName))
                {
                    // A frame that would run past the declared tag size ends the scan instead of
                    // being read: tagSize + 10 bytes in all, start of them read, and this frame's
                    // 10 header bytes too.
                    if (subTagSize > tagSize - start)
                    {
                        break;
                    }
                    // The whole body, encoding byte included, is stored under the frame name so
                    // getTagText and checkEncoding can decode it later.
                    byte[] subTagValue = new byte[subTagSize];
                    is.read(subTagValue);
                    tags.put(tagName, subTagValue);
                }
                else
                {
                    // 跳过照片
                    is.skip(subTagSize);
                }
            }
            
            // 下一个标签体计数
            start += subTagSize + 10;
        }
        // true means a tag header was found, even if the loop stopped early at padding, at a
        // negative size or at a frame too large to fit.
        return true;
    }
    
    /**
     * 方法的功能描述：根据标签名返回标签值.
     * 
     * @param key
     *            标签名
     * @return 标签值byte[]
     */
    public byte[] getTagBytes(String key)
    {
        // Returns the raw body with its encoding byte first, or null if disposeMP3 stored no frame
        // by that name.
        return (byte[])tags.get(key);
    }
    
    /**
     * 方法的功能描述：根据标签名返回标签值.
     * 
     * @param key
     *            标签名称
     * @return 标签值String
     */
    public String getTagText(String key)
    {
        // 取得该标签的值bytes
        byte[] tagValue = (byte[])tags.get(key);
        try
        {
            // 从二进制中得到标签值
            if (tagValue != null)
            {
                // The first body byte picks the charset; a 0 triggers the one-time guess in
                // checkEncoding.
                String encoding = encoding(tagValue[0]);
                // A COMM body starts with the encoding byte, a 3-byte language code and a short
                // description with its terminator; its text follows them.
                if (COMM.equals(key))
                {
                    int start = commTextStart(tagValue);
                    // Charsets that StringProcess reports as supported go straight to the String
                    // constructor.
                    if (StringProcess.isSupportEncoding(encoding))
                    {
                        return new String(tagValue, start, tagValue.length - start, encoding(tagValue[0]));
                    }
                    else
                    {
                        // 支持UTF-16编码
                        if (encoding.equals("UTF-16"))
                        {
                            // UTF-16 that the runtime cannot decode is converted by StringProcess,
                            // using the UTF-16 type it detects in the text bytes.
                            byte dest[] = new byte[tagValue.length - start];
                            Arrays.arraycopy(tagValue, start, dest, 0, tagValue.length - start);
                            String comment = StringProcess.utf16Bytes2Utf8Str(dest, StringProcess
                                    .getUtf16Type(dest));
                            return comment;
                        }
                        else
                        {
                            // Any other charset is still tried with the String constructor; an
                            // UnsupportedEncodingException becomes null below.
                            return new String(tagValue, start, tagValue.length - start, encoding(tagValue[0]));
                        }
                    }
                }
                else
                {
                    if (StringProcess.isSupportEncoding(encoding))
                    {
                        // Text frames other than COMM start their text right after the encoding
                        // byte.
                        return new String(tagValue, 1, tagValue.length - 1, encoding(tagValue[0]));
                    }
                    else
                    {
                        // 支持UTF-16编码
                        if (encoding.equals("UTF-16"))
                        {
                            byte dest[] = new byte[tagValue.length - 1];
                            Arrays.arraycopy(tagValue, 1, dest, 0, tagValue.length - 1);
                            String comment = StringProcess.utf16Bytes2Utf8Str(dest, StringProcess
                                    .getUtf16Type(dest));
                            return comment;
                        }
                        else
                        {
                            return new String(tagValue, 1, tagValue.length - 1, encoding(tagValue[0]));
                        }
                    }
                }
            }
            else
            {
                return null;
            }
            
        }
        catch (UnsupportedEncodingException e)
        {
            // An undecodable charset gives null, the same result as a missing frame.
            return null;
        }
    }
    
    /**
     * Where a COMM body's text starts: after the short description's terminator, one zero byte,
     * or two in UTF-16 (encodings 1 and 2).
     */
    private static int commTextStart(byte[] comm)
    {
        // width is the terminator size: two zero bytes for encodings 1 and 2, one zero byte
        // otherwise.
        int width = (comm[0] == 1 || comm[0] == 2) ? 2 : 1;
        // Index 4 skips the encoding byte and the 3-byte language code.
        int i = 4;
        // Steps one character at a time until a terminator. For bytes 0,'e','n','g',0,'h','i' it
        // stops at i=4 and returns 5, leaving the text "hi". For UTF-16 bytes 1,e,n,g,X,Y,0,0 it
        // stops at i=6 and returns 8.
        while (i + width <= comm.length && (comm[i] != 0 || comm[i + width - 1] != 0))
        {
            i += width;
        }
        // Without a terminator, i runs past the end, and clamping to comm.length yields an empty
        // text.
        return Math.min(i + width, comm.length);
    }
    
    /**
     * 方法的功能描述：获取该标签存储类型.
     * 
     * @param encodingByte
     *            编码类型
     * @return 标签所用的编码类型
     */
    private String encoding(byte encodingByte)
    {
        String encodingType;
        // A negative or unlisted encoding byte falls through to ISO-8859-1.
        switch (encodingByte)
        {
        // ISO-8859-1编码
            case 0:
                // 得到可能的编码值
                if (possibleEncoding == null)
                {
                    possibleEncoding = checkEncoding();
                }
                encodingType = possibleEncoding;
                break;
            // UTF-16编码
            case 1:
                encodingType = "UTF-16";
                break;
            // UTF-16BE编码
            case 2:
                encodingType = "UTF-16BE";
                break;
            // UTF-8编码
            case 3:
                encodingType = "UTF-8";
                break;
            default:
                encodingType = "ISO-8859-1";
                break;
        }
        return encodingType;
    }
    
    /**
     * 方法的功能描述：取得该歌曲的编码类型.
     * 
     * @return 返回字符编码
     */
    private String checkEncoding()
    {
        
        // 取得该标签的值bytes
        byte[] tit2 = (byte[])tags.get(ID3V2.TIT2);
        byte[] tpe1 = (byte[])tags.get(ID3V2.TPE1);
        byte[] talb = (byte[])tags.get(ID3V2.TALB);
        byte[] trck = (byte[])tags.get(ID3V2.TRCK);
        byte[] tyer = (byte[])tags.get(ID3V2.TYER);
        byte[] tcon = (byte[])tags.get(ID3V2.TCON);
        byte[] comm = (byte[])tags.get(ID3V2.COMM);
        
        // 组合所有二进制数
        Vector vs = new Vector();
        byte[] total = null;
        byte[] temp = null;
        int length = 0;
        
        // 获得TIT2标签值
        if (tit2 != null)
        {
            // Only frames marked encoding 0 feed the guess, and their encoding byte is dropped so
            // that only text bytes are analysed.
            if (tit2[0] == 0)
            {
                temp = new byte[tit2.length - 1];
                length += temp.length;
                System.arraycopy(tit2, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得TPE1标签值
        if (tpe1 != null)
        {
            if (tpe1[0] == 0)
            {
                temp = new byte[tpe1.length - 1];
                length += temp.length;
                System.arraycopy(tpe1, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得TALB标签值
        if (talb != null)
        {
            if (talb[0] == 0)
            {
                temp = new byte[talb.length - 1];
                length += temp.length;
                System.arraycopy(talb, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得TRCK标签值
        if (trck != null)
        {
            if (trck[0] == 0)
            {
                temp = new byte[trck.length - 1];
                length += temp.length;
                System.arraycopy(trck, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得TYER标签值
        if (tyer != null)
        {
            if (tyer[0] == 0)
            {
                temp = new byte[tyer.length - 1];
                length += temp.length;
                System.arraycopy(tyer, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得TCON标签值
        if (tcon != null)
        {
            if (tcon[0] == 0)
            {
                temp = new byte[tcon.length - 1];
                length += temp.length;
                System.arraycopy(tcon, 1, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 获得COMM标签值
        if (comm != null)
        {
            if (comm[0] == 0)
            {
                // COMM skips its encoding byte, language code and description, matching getTagText.
                int start = commTextStart(comm);
                temp = new byte[comm.length - start];
                length += temp.length;
                System.arraycopy(comm, start, temp, 0, temp.length);
                vs.addElement(temp);
            }
        }
        
        // 组合二进制数组全部内容
        total = new byte[length];
        int startIndex = 0;
        for (int i = 0; i < vs.size(); i++)
        {
            byte[] grabbed = (byte[])vs.elementAt(i);
            System.arraycopy(grabbed, 0, total, startIndex, grabbed.length);
            startIndex += grabbed.length;
        }
        
        // 根据标签内容检测字符编码
        ParseEncoding.initParseEncoding();
        String encodings = ParseEncoding.getEncoding(total);
        ParseEncoding.destroyParseEncoding();
        Runtime.getRuntime().gc();
        return encodings;
    }
    
    /**
     * 方法的功能描述：取得标签占的字节大小.
     * 
     * @return 标签占的字节大小int
     */
    public int getTagSize()
    {
        // This is -1 until disposeMP3 reads a valid header; after that it is the header's size
        // value, which excludes the 10 header bytes.
        return tagSize;
    }
}
