package com.huawei.ability.utils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers for MIDP lcdui screens: wrapping and cutting text to pixel widths, XML
 * entity escaping, size and time formatting, and UTF-16 to UTF-8 conversion. The scroll arrays are
 * static, so every caller shares the same values.
 */
public final class StringProcess {
    /**
     * TAG.
     */
    public static final String TAG = "StringProcess";
    /**
     * Two strings spacing.
     */
    public static final int STRING_GAP = 40;
    /**
     * Y coordinate offset.
     */
    private static final int[] OFFSET_Y = new int[13];
    /**
     * Offset of slide.
     */
    public static int scrollY;
    /**
     * X axis slide offset.
     */
    private static final int[] SCROLL_X = new int[13];
    /**
     * Array of string length.
     */
    private static final int[] RUN_NUM_ADD = new int[13];
    /**
     * Is Title string effective.
     */
    private static boolean[] isSecondLine = new boolean[13];
    /**
     * Is need change line.
     */
    private static boolean[] isChange = new boolean[13];
    /**
     * UTF-16 little endian with BOM.
     */
    private static final int UTF16_TYPE_LE_WITH_BOM = 0;
    /**
     * UTF-16 big endian with BOM.
     */
    private static final int UTF16_TYPE_BE_WITH_BOM = 1;
    /**
     * Unknown UTF-16 byte order.
     */
    private static final int UTF16_TYPE_UNKNOWN = -1;
    /**
     * String width.
     */
    private static int stringWidth;

    /**
     * Initialize X axis value of menu.
     */
    public static void initMenuScrollX() {
        SCROLL_X[1] = 0;
    }

    /**
     * Initialize X axis value of the list view.
     */
    public static void initXListViewScrollX() {
        // This also clears every RUN_NUM_ADD entry.
        SCROLL_X[2] = 0;
        for (int i = RUN_NUM_ADD.length - 1; i >= 0; i--) {
            RUN_NUM_ADD[i] = 0;
        }
    }

    /**
     * Initialize X axis value of the help view.
     */
    public static void initHelpViewScrollX() {
        SCROLL_X[3] = 0;
    }

    /**
     * Initialize all X axis values.
     */
    public static void initScrollX() {
        for (int i = 0; i < SCROLL_X.length; i++) {
            SCROLL_X[i] = 0;
        }
    }

    /**
     * Cutting string.
     * 
     * @param str
     *            String
     * @param font
     *            Font
     * @param width
     *            Width
     * @param restWidth
     *            restWidth
     * @return Vector
     */
    public static Vector format(final String str, final Font font,
            final int width, final int restWidth) {
        // Put each line strings
        Vector stringP = new Vector();

        // Returns an empty Vector when str is null or empty, or when restWidth is narrower than a
        // 'W'. isNeedFormat is true in exactly those cases.
        if (isNeedFormat(str, restWidth, font.charWidth('W'))) {
            return stringP;
        }

        // Temporary stores long string
        // All strings
        Vector stringV = split(str, " \n\t\r");
        StringBuffer tempString = new StringBuffer();

        String word = null;
        int w = 0;
        int x = 0;

        int spaceW = font.stringWidth(" ");
        int lineWidth = width;

        // The total width of each line of text
        for (int i = 0; i < stringV.size(); i++) {
            // Divided in a word
            word = stringV.elementAt(i).toString();
            w = font.stringWidth(word);
            // x already includes one space after every placed word. The first line may use width
            // and every later line restWidth. For example, width 80 and restWidth 120 give an
            // 80-pixel first line followed by 120-pixel lines.
            if ((x + w < lineWidth)) {
                x = x + w + spaceW;
                tempString.append(word);
                tempString.append(" ");
            } else {
                // Removed had been processed string
                if (tempString.length() > 0) {
                    stringP.addElement(tempString.toString());
                    tempString.delete(0, tempString.length());
                    // Once any line has been emitted, all further lines use restWidth.
                    lineWidth = restWidth;
                }
                if (w <= lineWidth) {
                    x = w + spaceW;
                    tempString.append(word);
                    tempString.append(" ");
                } else {
                    // Rolling too high, first line usable width, is a new line
                    // and one word to another line
                    if (lineWidth < restWidth) {
                        // Continue
                        stringP.addElement("");
                        // X clear 0
                        x = 0;
                        lineWidth = restWidth;
                        // A word this way to deal with
                        i--;
                        continue;
                    } else {
                        // The word is wider than a whole line, so it is broken by characters. Each
                        // full chunk becomes its own line and the remainder starts the next line.
                        StringBuffer sbf = new StringBuffer();
                        int rx = 0;
                        for (int j = 0; j < word.length(); j++) {
                            char chars = word.charAt(j);
                            int xx = font.charWidth(chars);
                            rx = rx + xx;
                            if (rx < lineWidth) {
                                sbf.append(chars);
                            } else {
                                stringP.addElement(sbf.toString());
                                sbf.delete(0, sbf.length());
                                sbf.append(chars);
                                rx = xx;
                            }
                        }
                        String part = sbf.toString();
                        tempString.append(part);
                        tempString.append(" ");
                        x = font.stringWidth(part) + spaceW;
                    }
                }
            }
        }

        // End
        if (tempString.length() > 0) {
            stringP.addElement(tempString.toString());
        }

        // Delete last space
        if (stringP.size() > 0) {
            int num = stringP.size() - 1;
            String strl = (String) stringP.elementAt(num);
            // The last element always comes from tempString, where every word ends with a space,
            // so exactly one character is dropped.
            stringP.setElementAt(strl.substring(0, strl.length() - 1), num);
        }
        return stringP;
    }

    /**
     * @param str
     *            String
     * @param restWidth
     *            restWidth
     * @param tempChar charWidth
     * @return boolean
     */
    private static boolean isNeedFormat(final String str, final int restWidth,
            final int tempChar) {
        return restWidth < tempChar || null == str || str.length() == 0;
    }

    /**
     * Cutting string.
     * 
     * @param str
     *            String
     * @param font
     *            Font
     * @param width
     *            Width
     * @param restWidth
     *            restWidth
     * @return vct
     */
    public static Vector formatText(final String str, final Font font,
            final int width, final int restWidth) {
        // Breaks str character by character, ignoring word boundaries; str must not be null. '\r'
        // and '\t' are dropped and '\n' ends a line. width is the pixel offset at which the first
        // line starts, and a line ends once its width reaches restWidth. For example, width 30 and
        // restWidth 100 keep the first line under 70 pixels and each later line under 100.
        Vector vct = new Vector();
        StringBuffer temp = new StringBuffer();
        char tempChar;
        int actualW;
        int tempWidth = width;
        int i = 0;
        while (i < str.length()) {
            tempChar = str.charAt(i);
            actualW = font.charWidth(tempChar);
            if (tempChar != '\r' && tempChar != '\t') {
                if (tempChar == '\n') {
                    vct.addElement(temp.toString());
                    temp.delete(0, temp.length());
                    i++;
                    tempWidth = 0;
                    continue;
                }
                tempWidth += actualW;
                if (tempWidth >= restWidth) {
                    vct.addElement(temp.toString());
                    temp.delete(0, temp.length());
                    tempWidth = 0;
                    // i is not advanced, so the character that overflowed is measured again at the
                    // start of the next line.
                    continue;
                }
                temp.append(tempChar);
            }
            i++;
        }
        // The last line is always added, so the result is never empty. Text that ends in '\n' gets
        // an empty last line.
        vct.addElement(temp.toString());
        return vct;
    }

    /**
     * @param sour
     *            String
     * @param sep
     *            String
     * @return Vector
     */
    public static Vector split(final String sour, final String sep) {
        // Splits sour on runs of the characters in sep. sour must not be empty, because its first
        // character is read. A leading separator yields a " " element first, a run of separators
        // counts as one break, and a trailing separator adds one space to the last element.
        // Example: split(" ab  c ", " ") gives [" ", "ab", "c "].
        Vector textV = new Vector();
        char[] sepChars = sep.toCharArray();
        StringBuffer temp = new StringBuffer();
        char currentChar = 0;
        int szero = 0;
        int firstChar = ' ';
        if (contains(sour.charAt(0), sepChars)) {
            temp.append((char) firstChar);
        }
        for (int i = 0; i < sour.length(); i++) {
            // Skip separators; currentChar ends on the first non-separator
            while (i < sour.length()) {
                currentChar = sour.charAt(i);
                if (!contains(currentChar, sepChars)) {
                    break;
                }
                i++;
                szero = 1;
            }
            if (szero == 1) {
                if (temp.length() > 0) {
                    textV.addElement(temp.toString());
                    temp = new StringBuffer();
                    temp.append(currentChar);
                }
                szero = 0;
            } else {
                temp.append(currentChar);
            }
        }
        if (temp.length() > 0) {
            if (!contains(temp.charAt(0), sepChars)) {
                textV.addElement(temp.toString());
            }
        }
        if (textV.size() > 0) {
            if (contains(sour.charAt(sour.length() - 1), sepChars)) {
                String str = (String) textV.lastElement();
                textV.removeElementAt(textV.size() - 1);

                str += " ";
                textV.addElement(str);
            }
        }
        return textV;
    }

    /**
     * @param ch
     *            char
     * @param chars
     *            char[]
     * @return boolean
     */
    public static boolean contains(final char ch, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (ch == chars[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cutting string.
     * 
     * @param str
     *            String
     * @param font
     *            Font
     * @param w
     *            Width
     * @param isPoint
     *            isPoint
     * @return String
     */
    public static String cutString(final String str, final Font font,
            final int w, final boolean isPoint) {
        // str is returned as it is when null, blank, or already within w.
        if (str == null || "".equals(str.trim()) || font.stringWidth(str) <= w) {
            return str;
        }
        StringBuffer buf = new StringBuffer();
        char[] strCh = str.toCharArray();
        if (isPoint) {
            // Room for "..." is reserved, and characters are kept while their total stays within w
            // minus its width. The whole string is wider than w, so the break is always reached.
            int width = 0;
            for (int i = 0; i < strCh.length; i++) {
                width += font.charWidth(strCh[i]);
                if (width > w - font.stringWidth("...")) {
                    buf.append(new String(strCh, 0, i));
                    buf.append("...");
                    break;
                }
            }
        } else {
            int width = 0;
            for (int i = 0; i < strCh.length; i++) {
                width += font.charWidth(strCh[i]);
                if (width > w) {
                    buf.append(new String(strCh, 0, i));
                    break;
                }
            }
        }
        return buf.toString();
    }

    /**
     * Cutting string.
     * 
     * @param font
     *            Font
     * @param content
     *            Content
     * @param maxWidth
     *            maxWidth
     * @param isSpot isSpot
     * @return String[]
     */
    public static String[] getTextArray(final Font font, final String content,
            final int maxWidth, final boolean isSpot) {
        String[] strTemplete = getTextToArray(font, content, maxWidth);
        return strTemplete;
    }

    /**
     * Will the text with the specified delimiter into strings array.
     * 
     * @param strDelimit
     *            the delimiter
     * @param fileStrBuff
     *            The text
     * @return Vector The array
     */
    public static final Vector splitString(final String strDelimit,
            final String fileStrBuff) {
        int i = 0;

        Vector tempVector = new Vector();
        int oldIndex;
        int commaindex;

        if (fileStrBuff.length() == 0) {
            return tempVector;
        }
        oldIndex = i;
        // Blank pieces are skipped, but kept pieces are not trimmed; the scan resumes one
        // character after each match. Example: splitString(",", "a, ,b") gives ["a", "b"].
        while (oldIndex < fileStrBuff.length()) {
            commaindex = fileStrBuff.indexOf(strDelimit, oldIndex);
            if (commaindex < 0) {
                commaindex = fileStrBuff.length();
            }

            if (fileStrBuff.substring(oldIndex, commaindex).trim() != null
                    && fileStrBuff.substring(oldIndex, commaindex).trim()
                            .length() > 0) {
                tempVector.addElement(fileStrBuff.substring(oldIndex,
                        commaindex));
            }
            oldIndex = commaindex + 1;
        }
        return tempVector;
    }

    /**
     * < Translated specials characters in String xml >.
     * 
     * @param urlstr
     *            url
     * @return String
     */
    public static final String escapedSpecialChar(final String urlstr) {
        int i;
        int strLength;

        String str = urlstr;

        // Blank input, not only null, gives an empty string.
        if (str == null || str.trim().length() == 0) {
            return "";
        }

        StringBuffer after = new StringBuffer(str);

        strLength = str.length();
        // after grows as entities replace characters, so strLength is raised by each entity's
        // length minus one and the scan covers the inserted text. The rest of an entity contains
        // no special character, so nothing is escaped twice. Example: "a<b" becomes "a&lt;b" and
        // strLength goes from 3 to 6.
        for (i = 0; i < strLength; i++) {
            switch (str.charAt(i)) {
            case '&':
                after.deleteCharAt(i);
                after.insert(i, "&amp;");
                strLength = strLength + 4;
                str = after.toString();
                break;

            case '<':
                after.deleteCharAt(i);
                after.insert(i, "&lt;");
                strLength = strLength + 3;
                str = after.toString();
                break;

            case '>':
                after.deleteCharAt(i);
                after.insert(i, "&gt;");
                strLength = strLength + 3;
                str = after.toString();
                break;

            case '"':
                after.deleteCharAt(i);
                after.insert(i, "&quot;");
                strLength = strLength + 5;
                str = after.toString();
                break;

            case '\'':
                after.deleteCharAt(i);
                after.insert(i, "&apos;");
                strLength = strLength + 5;
                str = after.toString();
                break;
            default:
                break;
            }
        }

        return after.toString();
    }

    /**
     * Show the storage space.
     * 
     * @param size
     *            type of length
     * @return String
     *         buffer
     */
    public static final String stroageSize2Str(final long size) {
        // Units are powers of 1024. The part after the dot is the tenths that dealDecimal takes
        // from the count of the next smaller unit (0 to 1023). Example: 1,572,864 bytes is 1 MB
        // plus 512 KB and prints "1.5MB". Below 1024 bytes no decimal is shown, as in "1000byte".
        StringBuffer buffer = new StringBuffer();
        long tmpLong = size;
        int g = 0;
        int m = 0;
        int k = 0;
        int b = 0;
        int base = 10;
        if (tmpLong >= 1073741824L) {
            g = (int) (tmpLong >> 30);
            tmpLong = tmpLong - ((long) g << 30);
        }

        if (tmpLong >= 1048576L) {
            m = (int) (tmpLong >> 20);
            if (m > 1024) {
                m = m >> base;
            }
            tmpLong = tmpLong - ((long) m << 20);
        }
        if (tmpLong >= 1024L) {
            k = (int) (tmpLong >> 10);
            if (k > 1024) {
                k = k >> base;
            }
            tmpLong = tmpLong - ((long) k << 10);
        }

        if (g > 0) {
            b = m;
            return buffer.append(g).append('.').append(dealDecimal(b))
                    .append("GB").toString();
        }
        if (m > 0) {
            b = k;
            return buffer.append(m).append('.').append(dealDecimal(b))
                    .append("MB").toString();
        }
        if (k > 0) {
            b = (int) tmpLong;
            return buffer.append(k).append('.').append(dealDecimal(b))
                    .append("KB").toString();
        }
        return buffer.append(tmpLong).append("byte").toString();
    }

    /**
     * @param arg
     *            args
     * @return String buffer
     */
    private static final String dealDecimal(final int arg) {
        // The tenths of the unit that arg of 1024 make: 512 gives "5", 100 gives "0", 1000 gives
        // "9".
        return String.valueOf(arg * 10 / 1024);
    }

    /**
     * time to change the formatting of the text into the form, such as
     * "hour: point: second".
     * 
     * @param times
     *            times
     * @return String
     */
    public static final String time2Str(final long times) {
        // times is in milliseconds and is cut to whole seconds. Hours do not wrap at 24 and are
        // padded to two digits at least. Example: 3,725,000 ms is 3725 s, giving "01:02:05".
        StringBuffer buffer = new StringBuffer();
        long hour = 0;
        long minute = 0;
        long l60 = 60;
        long second = times / 1000;
        if (second >= l60) {
            minute = second / l60;
            second = second - minute * l60;
        }
        if (minute >= l60) {
            hour = minute / l60;
            minute = minute - l60 * hour;
        }
        StringBuffer tempHour = new StringBuffer(hour + "");
        StringBuffer tempMinute = new StringBuffer(minute + "");
        StringBuffer tempSecond = new StringBuffer(second + "");

        if (hour < 10) {
            tempHour.delete(0, tempHour.length()).append(0).append(hour + "");
        }
        if (minute < 10) {
            tempMinute.delete(0, tempMinute.length()).append(0)
                    .append(minute + "");
        }
        if (second < 10) {
            tempSecond.delete(0, tempSecond.length()).append(0)
                    .append(second + "");
        }
        return buffer.append(tempHour).append(':').append(tempMinute)
                .append(':').append(tempSecond).toString();
    }

    /**
     * @param str
     *            String
     * @param lastPoint
     *            lastPoint
     * @return boolean
     */
    public static boolean isEspecialString(final String str, final int lastPoint) {
        // Same as testing the character at lastPoint. indexOf never throws, so a lastPoint at or
        // past the end simply gives false.
        char[] specialChar = new char[] { ',', '.', ':', ';', '?', '!' };
        for (int i = 0; i < specialChar.length; i++) {
            if (str.indexOf(specialChar[i], lastPoint) == lastPoint) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param fileAtt
     *            String
     * @param delStr
     *            delStr
     * @return String
     */
    public static String removeStr(final String fileAtt, final String delStr) {
        // Every occurrence of delStr is dropped. Example: removeStr("a;b;c,d", ";") gives "abc,d".
        // Null arguments give an empty string.
        if (fileAtt != null && delStr != null) {
            StringBuffer sb = new StringBuffer();
            int moved = 0;
            int posfix = fileAtt.indexOf(delStr);
            while (posfix != -1 && delStr.length() > 0) {
                sb.append(fileAtt.substring(moved, posfix));
                moved = posfix + delStr.length();

                posfix = fileAtt.indexOf(delStr, moved);
            }
            sb.append(fileAtt.substring(moved));
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Whether the string is null or blank.
     * 
     * @param str
     *            String
     * @return boolean
     */
    public static boolean isNullText(final String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * To obtain the string.
     * 
     * @param str
     *            String
     * @param def
     *            def
     * @return String
     */
    public static String translateString(final String str, final String def) {
        return isNullText(str) ? def : str;
    }

    /**
     * Cutting string.
     * 
     * @param font
     *            Font
     * @param text
     *            Content
     * @param width
     *            maxWidth
     * @return String[]
     */
    public static String[] getTextToArray(final Font font, final String text,
            final int width) {
        // Returns null for a null font or blank text, and a single element when text is narrower
        // than width.
        Vector vecTemp = new Vector();
        if (font == null) {
            return null;
        }
        // String empty, then return null
        if (isNullText(text)) {
            return null;
        } else if (font.stringWidth(text) < width) {
            return new String[] { text };
        }
        // Split into lines
        Vector vecSubStr = split(text, "\r\n");

        // Each line is wrapped separately. Consecutive line breaks count as one, so blank lines do
        // not appear; split keeps leading and trailing breaks as spaces.
        if (vecSubStr.size() > 1) {
            for (int i = 0; i < vecSubStr.size(); i++) {
                String short1 = (String) vecSubStr.elementAt(i);
                String[] shor = getText2Array(font, short1, width);

                if (shor != null) {
                    for (int j = 0; j < shor.length; j++) {
                        if (null != shor[j]) {
                            vecTemp.addElement(shor[j]);
                        }
                    }
                }
            }
            String[] strArray = new String[vecTemp.size()];
            vecTemp.copyInto(strArray);
            return strArray;
        }
        String[] newStr = getText2Array(font, text, width);
        if (newStr != null) {
            for (int i = 0; i < newStr.length; i++) {
                if (null != newStr[i]) {
                    vecTemp.addElement(newStr[i]);
                }
            }
        }
        String[] strArray = new String[vecTemp.size()];
        vecTemp.copyInto(strArray);
        return strArray;
    }

    /**
     * To obtain the string.
     * 
     * @param font
     *            font
     * @param text
     *            text
     * @param width
     *            width
     * @return String[]
     */
    private static String[] getText2Array(final Font font, final String text,
            final int width) {
        // Greedy line wrapper that keeps each run of ASCII letters, or of ASCII digits, on one
        // line where it can. noRunAdd is the start of the current line and lineLength is its
        // length in characters. runNumAdd is the length of the letter or digit run at the end of
        // the line. A change between letters and digits ends a run. Any other character, such as a
        // CJK character or punctuation, counts as a run of its own, so a line may break right
        // after it.
        Vector vecTemp = new Vector();
        int temp = text.length();
        int runNumAdd = 0;
        int noRunAdd = 0;
        int lineLength = 0;
        char lastChar;
        Vector subTxtV = null;
        // The next character examined is always the one after the current line
        for (int i = 0; i < temp; i = noRunAdd + lineLength) {
            char chr = text.charAt(i);
            if (i >= 1) {
                lastChar = text.charAt(i - 1);
            } else {
                lastChar = ' ';
            }

            if (isLetters(chr)) {
                if (isNumber(lastChar)) {
                    // A letter straight after a digit closes the digit run. cut checks whether the
                    // line so far is too wide and, if so, breaks it before that run.
                    subTxtV = cut(text, noRunAdd, lineLength, runNumAdd, font,
                            width);
                    if (checkVectorEmpty(subTxtV)) {
                        vecTemp.addElement(subTxtV.elementAt(0));
                        noRunAdd = Integer.parseInt(subTxtV.elementAt(1)
                                .toString());
                        lineLength = Integer.parseInt(subTxtV.elementAt(2)
                                .toString());
                    }
                    runNumAdd = 0;
                }
                runNumAdd++;
                lineLength++;

                subTxtV = cutWord(text, noRunAdd, lineLength, runNumAdd, font,
                        width);
                if (checkVectorEmpty(subTxtV)) {
                    vecTemp.addElement(subTxtV.elementAt(0));
                    noRunAdd = Integer.parseInt(subTxtV.elementAt(1)
                            .toString());
                    lineLength = Integer.parseInt(subTxtV.elementAt(2)
                            .toString());
                    runNumAdd = Integer.parseInt(subTxtV.elementAt(3)
                            .toString());
                }
            } else if (isNumber(chr)) {
                if (isLetters(lastChar)) {
                    subTxtV = cut(text, noRunAdd, lineLength, runNumAdd, font,
                            width);
                    if (checkVectorEmpty(subTxtV)) {
                        vecTemp.addElement(subTxtV.elementAt(0));
                        noRunAdd = Integer.parseInt(subTxtV.elementAt(1)
                                .toString());
                        lineLength = Integer.parseInt(subTxtV.elementAt(2)
                                .toString());
                    }
                    runNumAdd = 0;
                }
                runNumAdd++;
                lineLength++;

                subTxtV = cutWord(text, noRunAdd, lineLength, runNumAdd, font,
                        width);
                if (checkVectorEmpty(subTxtV)) {
                    vecTemp.addElement(subTxtV.elementAt(0));
                    noRunAdd = Integer.parseInt(subTxtV.elementAt(1)
                            .toString());
                    lineLength = Integer.parseInt(subTxtV.elementAt(2)
                            .toString());
                    runNumAdd = Integer.parseInt(subTxtV.elementAt(3)
                            .toString());
                }
            } else {
                // If a letter or digit run has just ended, this pass leaves lineLength unchanged.
                // The loop then visits the same character again with runNumAdd 0 and counts it
                // only then, as a one-character run.
                if (runNumAdd <= 0) {
                    lineLength++;
                    runNumAdd = 1;
                }
                subTxtV = cut(text, noRunAdd, lineLength, runNumAdd, font,
                        width);
                if (checkVectorEmpty(subTxtV)) {
                    vecTemp.addElement(subTxtV.elementAt(0));
                    noRunAdd = Integer.parseInt(subTxtV.elementAt(1)
                            .toString());
                    lineLength = Integer.parseInt(subTxtV.elementAt(2)
                            .toString());
                }
                runNumAdd = 0;
            }
        }
        // Final check for the line that is still open when the text ends.
        subTxtV = cut(text, noRunAdd, lineLength, runNumAdd, font, width);
        if (checkVectorEmpty(subTxtV)) {
            vecTemp.addElement(subTxtV.elementAt(0));
            noRunAdd = Integer.parseInt(subTxtV.elementAt(1).toString());
            lineLength = Integer.parseInt(subTxtV.elementAt(2).toString());
        }

        // From here noRunAdd counts the characters from the start of the last open line to the end
        // of the text; changeVector2Array places them.
        noRunAdd = temp - noRunAdd;
        return changeVector2Array(noRunAdd, text, temp, font, width, vecTemp);
    }

    /**
     * vector to array.
     * 
     * @param noRunAdd noRunAdd
     * @param text Content
     * @param temp temp
     * @param font font
     * @param width width
     * @param vect TheVector Group
     * @return String[]
     */
    private static String[] changeVector2Array(final int noRunAdd,
            final String text, final int temp, final Font font,
            final int width, final Vector vect) {
        // Appends the last noRunAdd characters of text to vect, wrapped character by character
        // against width. For example, a text of length 10 with noRunAdd 3 takes the characters at
        // 7, 8 and 9.
        StringBuffer buffer = new StringBuffer();
        int noAddNum = noRunAdd;
        while (noAddNum > 0) {
            buffer.append(text.charAt(temp - noAddNum));
            if (font.stringWidth(buffer.toString()) > width) {
                vect.addElement(buffer.deleteCharAt(buffer.length() - 1)
                        .toString());
                buffer.delete(0, buffer.length());
            }
            noAddNum--;
        }
        if (buffer.length() > 0) {
            vect.addElement(buffer.toString());
        }
        String[] strArray = new String[vect.size()];
        vect.copyInto(strArray);
        return strArray;
    }

    /**
     * <To judge the set is empty>.
     * 
     * @param cut
     *            Set
     * @return true if the set has a first element
     */
    private static boolean checkVectorEmpty(final Vector cut) {
        return !(null == cut || 0 == cut.size() || null == cut
                .elementAt(0));
    }

    /**
     * string cut.
     * 
     * @param text
     *            String
     * @param noRunAdd
     *            Start of the current line
     * @param subLength
     *            Length of the current line
     * @param runNumAdd
     *            Length of the current run
     * @param font
     *            font
     * @param width
     *            Settings
     * @return Vector
     */
    public static Vector cut(final String text, final int noRunAdd,
            final int subLength, final int runNumAdd, final Font font,
            final int width) {
        // Returns [line text or null, new line start, new line length, "0"], with the numbers as
        // decimal strings that the caller parses back. Wider than width: the line ends before the
        // current run, and that run begins the next line. Exactly width: the whole line is emitted
        // and the next one starts after it. Narrower: the text is null and the caller keeps its
        // state.
        Vector cutTxt = new Vector();
        int end = noRunAdd + subLength;
        // String width is greater than that of each line of text width
        String subTxt = text.substring(noRunAdd, end);
        int fontWidth = font.stringWidth(subTxt);
        int nNoRunAdd = noRunAdd;
        int nSubLength = subLength;
        if (fontWidth > width) {
            // Break the line before the current run
            int runStart = end - runNumAdd;
            subTxt = text.substring(noRunAdd, runStart);
            nNoRunAdd = runStart;
            nSubLength = 0;
        } else if (fontWidth != width) {
            subTxt = null;
        } else {
            nNoRunAdd = end;
            nSubLength = 0;
        }
        cutTxt.addElement(subTxt);
        cutTxt.addElement(new StringBuffer().append(nNoRunAdd).append("")
                .toString());
        cutTxt.addElement(new StringBuffer().append(nSubLength).append("")
                .toString());
        cutTxt.addElement(new StringBuffer().append(0).append("").toString());
        return cutTxt;
    }

    /**
     * string cut.
     * 
     * @param text
     *            String
     * @param noRunAdd
     *            Start of the current line
     * @param subLength
     *            Length of the current line
     * @param runNumAdd
     *            Length of the current run
     * @param font
     *            font
     * @param width
     *            Settings
     * @return Vector
     */
    public static Vector cutWord(final String text, final int noRunAdd,
            final int subLength, final int runNumAdd, final Font font,
            final int width) {
        // Returns the same four-element layout as cut. Only a line made of one single run that is
        // wider than width is broken, before its last character. For example, if "abcd" fits and
        // "abcde" does not, it emits "abcd" and restarts at "e" with line and run length 1.
        // Otherwise the text is null and the positions come back unchanged.
        Vector cutTxt = new Vector();
        String txt = null;
        int nNoRunAdd = noRunAdd;
        int nSubLength = subLength;
        int nRunNumAdd = runNumAdd;
        if (runNumAdd == subLength
                && font.stringWidth(text
                        .substring(noRunAdd, noRunAdd + runNumAdd)) > width) {
            // A single run fills the whole line and overflows: cut it before
            // its last character
            int end = subLength + noRunAdd - 1;
            txt = text.substring(noRunAdd, end);
            nNoRunAdd = end;
            nSubLength = 1;
            nRunNumAdd = 1;
        }
        cutTxt.addElement(txt);
        cutTxt.addElement(new StringBuffer().append(nNoRunAdd).append("")
                .toString());
        cutTxt.addElement(new StringBuffer().append(nSubLength).append("")
                .toString());
        cutTxt.addElement(new StringBuffer().append(nRunNumAdd).append("")
                .toString());
        return cutTxt;
    }

    /**
     * @param text
     *            String
     * @return String
     */
    public static String overTurnString(final String text) {
        char[] chars = text.toCharArray();
        StringBuffer newText = new StringBuffer();
        for (int i = chars.length - 1; i >= 0; i--) {
            newText.append(chars[i]);
        }
        return newText.toString();

    }

    /**
     * @param str
     *            String
     * @param x
     *            X
     * @param y
     *            y
     * @param g
     *            Graphics
     * @param foreColor
     *            foreColor
     * @param backColor
     *            backColor
     * @param anchor
     *            anchor
     */
    public static void drawArtWord(final String str, final int x, final int y,
            final Graphics g, final int foreColor, final int backColor,
            final int anchor) {
        // Draws str eight times in foreColor, shifted one pixel in every direction, then once in
        // backColor at (x, y). The centre copy comes last so it lies on top of the outline.
        int tempX = 0;
        int tempY = 0;
        for (int i = 0; i <= 8; i++) {
            switch (i) {
            case 0:
                tempX = x - 1;
                tempY = y - 1;
                g.setColor(foreColor);
                break;
            case 1:
                tempX = x + 1;
                tempY = y + 1;
                g.setColor(foreColor);
                break;
            case 2:
                tempX = x + 1;
                tempY = y - 1;
                g.setColor(foreColor);
                break;
            case 3:
                tempX = x - 1;
                tempY = y + 1;
                g.setColor(foreColor);
                break;
            case 4:
                tempX = x - 1;
                g.setColor(foreColor);
                tempY = y;
                break;
            case 5:
                tempX = x + 1;
                g.setColor(foreColor);
                tempY = y;
                break;
            case 6:
                tempY = y - 1;
                g.setColor(foreColor);
                tempX = x;
                break;
            case 7:
                tempY = y + 1;
                g.setColor(foreColor);
                tempX = x;
                break;
            case 8:
                g.setColor(backColor);
                tempX = x;
                tempY = y;
                break;
            default:
                break;
            }
            g.drawString(str, tempX, tempY, anchor);
        }
    }

    /**
     * To obtain the string.
     * 
     * @param temp
     *            String
     * @return String
     */
    public static String handleString(final String temp) {
        if (isNullText(temp)) {
            return null;
        }
        // Handling of special characters
        int posfix = temp.indexOf("amp;");
        if (posfix != -1) {
            StringBuffer sb = new StringBuffer();
            sb.append(temp.substring(0, posfix));
            sb.append(temp.substring(posfix + 4));
            return handleString(sb.toString());
        } else {
            return temp;
        }
    }
    /**
     * encryptionNum.
     * @param temp temp
     * @return String
     */
    public static String encryptionNum(final String temp) {
        // Masks the 4th to 7th characters from the end. The buffer holds 20 characters, so longer
        // input throws ArrayIndexOutOfBoundsException. Example: "ABCDEFGHIJ" becomes "ABC****HIJ"
        // and "abcd" becomes "*bcd"; input shorter than 4 characters is unchanged.
        String[] encryptionStr = new String[20];
        for (int i = 0; i < temp.length(); i++) {
            boolean ifStar = false;
            for (int j = 4; j <= 7; j++) {
                // Mask the 7th to 4th characters from the end
                if (i == temp.length() - j) {
                    encryptionStr[i] = "*";
                    ifStar = true;
                }
            }
            if (!ifStar) {
                encryptionStr[i] = temp.substring(i, i + 1);
            }
        }
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < encryptionStr.length; i++) {
            if (encryptionStr[i] != null) {
                str.append(encryptionStr[i]);
            }
        }
        return str.toString();
    }
    /**
     * string to writte in html.
     * @param strSrc source string
     * @return string after translated
     */
    public static String translateSpecialChar(final String strSrc) {
        int index = 0;
        String str = strSrc;

        if (str == null || str.trim().length() == 0) {
            return "";
        }

        StringBuffer after = new StringBuffer(str);

        int strLength = str.length();
        // Each entity is searched again from the start after every replacement, until none is
        // left. &amp; is decoded before the others.
        index = str.indexOf("&amp;");
        while (index >= 0 && index < after.length()) {
            after.delete(index, index + 5);
            after.insert(index, '&');
            str = after.toString();

            index = str.indexOf("&amp;");
        }

        index = str.indexOf("&gt;");
        while (index >= 0 && index < after.length()) {
            after.delete(index, index + 4);
            after.insert(index, '>');
            str = after.toString();

            index = str.indexOf("&gt;");
        }

        index = str.indexOf("&lt;");
        while (index >= 0 && index < after.length()) {
            after.delete(index, index + 4);
            after.insert(index, '<');
            str = after.toString();

            index = str.indexOf("&lt;");
        }

        index = str.indexOf("&quot;");
        while (index >= 0 && index < after.length()) {
            after.delete(index, index + 6);
            after.insert(index, '\"');
            str = after.toString();

            index = str.indexOf("&quot;");
        }

        index = after.toString().indexOf("&apos;");
        while (index >= 0 && index < after.length()) {
            after.delete(index, index + 6);
            after.insert(index, '\'');

            index = after.toString().indexOf("&apos;");
        }

        str = after.toString();
        return str;
    }
    /**
     * @param encoding encoding
     * @return boolean
     */
    public static boolean isSupportEncoding(final String encoding) {
        try {
            // Only whether the String constructor accepts the encoding name matters; the two bytes
            // are arbitrary.
            String tmp = new String(new byte[] { 0, 1 }, encoding);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }
    /**
     * @param bom Object
     * @return int 
     */
    public static int getUtf16Type(final byte[] bom) {
        if (null == bom || bom.length < 2) {
            throw new IllegalArgumentException(
                    "getUtf16Type string byte arr length must > 2");
        }
        int utf16Type = 0;
        // Java bytes are signed, so they are masked before comparing. FF FE marks little endian
        // and FE FF big endian.
        if ((bom[0] & 0xFF) == 0xFF
                && (bom[1] & 0xFF) == 0xFE) {
            utf16Type = UTF16_TYPE_LE_WITH_BOM;
        } else if ((bom[0] & 0xFF) == 0xFE
                && (bom[1] & 0xFF) == 0xFF) {
            utf16Type = UTF16_TYPE_BE_WITH_BOM;
        } else {
            utf16Type = UTF16_TYPE_UNKNOWN;
        }
        return utf16Type;
    }

    /**
     * to deal utf16 to utf8 .
     * @param utf16Bytes ibject
     * @param utf16Type type
     * @return String
     */
    public static String utf16Bytes2Utf8Str(final byte[] utf16Bytes,
            final int utf16Type) {
        if (null == utf16Bytes || utf16Bytes.length < 2) {
            throw new IllegalArgumentException(
                    "string byte arr length must > 2");
        }
        if (UTF16_TYPE_BE_WITH_BOM != utf16Type
                && UTF16_TYPE_LE_WITH_BOM != utf16Type) {
            throw new IllegalArgumentException("unknown utf-16 type");
        }
        // Each two-byte unit becomes at most three UTF-8 bytes, so 3 × length is enough; the array
        // is trimmed to j afterwards.
        byte[] utf8Arr = new byte[utf16Bytes.length * 3];
        char ch = 0;
        // Skip the BOM
        int i = 2;
        int j = 0;
        while (i < utf16Bytes.length) {
            if (UTF16_TYPE_BE_WITH_BOM == utf16Type) {
                // The high byte comes first. The final & 0xFFFF clears the bits above bit 15 that
                // the byte's sign spread when it was promoted to int.
                ch = (char) ((((utf16Bytes[i++] & 0xFFFF)
                        << 8)
                        & 0xFFFF | utf16Bytes[i++]
                        & 0xFF));
            } else {
                // Little endian: the second byte of each pair is the high byte.
                ch = (char) ((((utf16Bytes[i + 1] & 0xFFFF)
                        << 8)
                        & 0xFFFF | utf16Bytes[i]
                        & 0xFF));
                i += 2;
            }
            // Example: U+00E9 becomes C3 A9 and U+4E2D becomes E4 B8 AD.
            if (ch <= '\u007f') { // utf-8 one byte
                utf8Arr[j++] = (byte) ch;
            } else if (ch <= '\u07ff') { // utf-8 two
                                         // byte
                utf8Arr[j++] = (byte) ((ch >> 6 & 0x1F)
                        | 0xC0);
                utf8Arr[j++] = (byte) ((ch & 0x3F) | 0x80);
            } else if (ch <= '\uffff') { // utf-8
                                         // three byte
                utf8Arr[j++] = (byte) ((ch >> 12) & 0x0F
                        | 0xE0);
                utf8Arr[j++] = (byte) ((ch >> 6) & 0x3F
                        | 0x80);
                utf8Arr[j++] = (byte) ((ch & 0x3F) | 0x80);
            }
        }
        byte[] realUtf8Arr = new byte[j];
        System.arraycopy(utf8Arr, 0, realUtf8Arr, 0, j);
        String result = null;
        try {
            result = new String(realUtf8Arr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // hope never reach here;
        }
        return result;
    }
    /**
     * Returns true if the bytes contain a GB2312 double-byte character.
     * @param gb2312Bytes bytes
     * @param utf16Type type
     * @return boolean
     */
    public static boolean isGB2312(final byte[] gb2312Bytes, final int utf16Type) {
        boolean bol = false;
        if (null != gb2312Bytes && gb2312Bytes.length >= 2) {
            for (int i = 0; i < gb2312Bytes.length - 1; i++) {
                // Bytes are signed, so every byte of 0x80 or more is negative and passes this
                // test. The pair is then checked as unsigned values, lead 0x81–0xFE and trail
                // 0x40–0xFE. The last byte is only ever examined as a trail byte, and fewer than
                // two bytes give false.
                if (gb2312Bytes[i] < 0x21
                        || gb2312Bytes[i] > 0x7E) {
                    int high = gb2312Bytes[i] & 0xFF;
                    int low = gb2312Bytes[i + 1] & 0xFF;
                    if (high >= 0x81
                            && high <= 0xFE
                            && low >= 0x40
                            && low <= 0xFE) {
                        bol = true;
                        break;
                    }
                }
            }
        }
        return bol;
    }
    /**
     * Judgment English.
     * @param ch char
     * @return boolean
     */
    private static boolean isLetters(final char ch) {
        // ASCII only. Other characters, such as CJK ones, count as neither letters nor digits, so
        // getText2Array can break a line after any of them.
        return ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'));
    }

    /**
     * Judging nmber.
     * @param nm char
     * @return boolean
     */
    private static boolean isNumber(final char nm) {
        return (nm >= '0' && nm <= '9');
    }
}
