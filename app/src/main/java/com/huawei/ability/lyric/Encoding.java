/*
 * Maps integer encoding codes to Java charset names through toEncoding, which indexes the shared
 * javaname table.
 */
package com.huawei.ability.lyric;

public abstract class Encoding {
    public static int gb2312 = 0;
    public static int gbk = 1;
    public static int big5 = 2;
    public static int utf8 = 3;
    public static int unicodeLE = 4;
    public static int unicodeBE = 5;
    public static int euckr = 6;
    public static int sjis = 7;
    public static int eucjp = 8;
    public static int ascii = 9;
    public static int unknown = 10;
    public static int totalt = 11;
    public final static int SIMP = 0;
    public final static int TRAD = 1;

    /**
     * Only the constructor fills this table, so toEncoding works once some subclass has been
     * instantiated; each new instance rebuilds the same table.
     */
    protected static String[] javaname;

    public Encoding() {
        javaname = new String[totalt];
        javaname[gb2312] = "GB2312";
        javaname[gbk] = "GBK";
        javaname[big5] = "BIG5";
        javaname[utf8] = "UTF-8";
        javaname[unicodeLE] = "UTF-16LE";
        javaname[unicodeBE] = "UTF-16BE";
        javaname[euckr] = "EUC_KR";
        javaname[sjis] = "SJIS";
        javaname[eucjp] = "EUC_JP";
        javaname[ascii] = "ASCII";

        // The unknown code maps to ISO8859_1.
        javaname[unknown] = "ISO8859_1";
    }

    /**
     * english_code must be from 0 to totalt - 1, that is 10; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toEncoding(final int english_code) {
        return javaname[english_code];
    }
}
