/*
 * Guesses the character encoding of a byte array by running byte-pattern checks in the order of
 * the encodes list and returning the first name whose check passes. A single shared instance holds
 * that list, which setEncodes replaces. Each check scans the bytes once and returns false at the
 * first sequence its encoding does not allow.
 */
package com.huawei.ability.lyric;

/**
 * the class for music information encoding.
 */
public class MusicInfoEncode {

    /**
     * Created eagerly, so setEncodes on it changes detection for every caller of getInstance.
     */
    private static MusicInfoEncode musicInfoEncode = new MusicInfoEncode();
    private String[] encodes;

    private MusicInfoEncode() {
        // The default order tries gb2312 first, so pure ASCII text in 0x01-0x7E, and an empty
        // array, are reported as gb2312.
        encodes = new String[] { "gb2312", "utf-8", "utf-16", "utf-16le",
                "utf-16be" };
    }

    /**
     * Entries equal to "gb2312", "utf-8", "utf-16", "utf-16le" or "utf-16be", ignoring case, are
     * acted on by getMusicInfoEncode. Other names are skipped.
     */
    public void setEncodes(String[] encodes) {
        this.encodes = encodes;
    }

    public static MusicInfoEncode getInstance() {
        return musicInfoEncode;
    }

    /**
     * Returns the lowercase name written here rather than the caller's spelling, and an empty
     * string when nothing matches; isGBKEncode is never reached from this list. isUTF_16Encode
     * returns true for every array of two or more bytes that has no byte from 0xD8 to 0xDF and no
     * 0xFE, so with the default list utf-16le and utf-16be are reached only when it fails.
     */
    public String getMusicInfoEncode(byte[] info) {
        for (int i = 0; i < encodes.length; i++) {
            if (encodes[i].equalsIgnoreCase("gb2312")) {
                if (isGb2312Encode(info)) {
                    return "gb2312";
                }
            } else if (encodes[i].equalsIgnoreCase("utf-8")) {
                if (isUtf_8Encode(info)) {
                    return "utf-8";
                }
            } else if (encodes[i].equalsIgnoreCase("utf-16")) {
                if (isUTF_16Encode(info)) {
                    return "utf-16";
                }
            } else if (encodes[i].equalsIgnoreCase("utf-16le")) {
                if (isUtf_16LEEncode(info)) {
                    return "utf-16le";
                }
            } else if (encodes[i].equalsIgnoreCase("utf-16be")) {
                if (isUtf_16BEEncode(info)) {
                    return "utf-16be";
                }
            }
        }

        return "";
    }

    /**
     * Accepts single bytes 0x01-0x7E and pairs with a lead of 0xA1-0xF7 and a trail of 0xA1-0xFE.
     * A 0x00 or 0x7F byte, a lone lead at the end, or any other high byte fails. The casts keep
     * the ranges in signed terms, where all of 0xA1-0xFE are negative. Example: 41 C4 E3 passes;
     * 41 80 fails at 80.
     */
    public boolean isGb2312Encode(byte[] info) {
        boolean result = true;
        for (int i = 0; i < info.length; i++) {
            if (info[i] < 0x7f && info[i] > 0x00) {
                continue;
            } else if ((i + 1 < info.length) && (info[i] >= (byte) 0xA1)
                    && (info[i] <= (byte) 0xF7) && (info[i + 1] >= (byte) 0xA1)
                    && (info[i + 1] <= (byte) 0xfe)) {
                i++;
                continue;
            } else {
                result = false;
                break;
            }
        }

        return result;
    }

    /*
     * 检查数据是否全部由GBK双字节字符组成。
     */
    public boolean isGBKEncode(byte[] info) {
        // Unlike isGb2312Encode, any ASCII byte fails and so does an odd length, since each step
        // must consume a full pair; an empty array passes.
        for (int i = 0; i < info.length; i++) {
            // lead 0x81-0xFE, trail 0x40-0xFE but not 0x7F (bytes are signed: 0x80-0xFE < 0)
            if (((i + 1) < info.length) && (info[i] >= (byte) 0x81) && (info[i] <= (byte) 0xFE)
                    && ((info[i + 1] >= 0x40) || (info[i + 1] <= (byte) 0xFE))
                    && (info[i + 1] != 0x7f)) {
                i++;
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips an EF BB BF mark wherever it appears. A 110xxxxx lead takes one following byte,
     * 1110xxxx two, and 11110xxx three, each 0x80-0xBF. A sequence cut off at the end, or a 0x80-0xBF
     * byte with no lead, fails. An empty or all-ASCII array passes.
     */
    public boolean isUtf_8Encode(byte[] info) {
        for (int i = 0; i < info.length; i++) {
            if ((i + 2 < info.length) && (info[i] == (byte) 0xEF) && (info[i + 1] == (byte) 0xBB)
                    && (info[i + 2] == (byte) 0xBF)) {
                i += 2;
                continue;
            }
            // Example: E4 B8 AD matches the 1110xxxx branch, and i += 2 plus the loop step moves
            // past all three bytes.
            if ((info[i] & 0x80) == 0x00) {
                continue;
            } else if ((info[i] & 0xe0) == 0xc0) {
                if (((i + 1) < info.length) && (info[i] >= (byte) 0xC0)
                        && (info[i] <= (byte) 0xDF)
                        && (info[i + 1] >= (byte) 0x80) && (info[i + 1] <= (byte) 0xBF)) {
                    i++;
                    continue;
                }
                return false;
            } else if ((info[i] & 0xf0) == 0xe0) {
                if (((i + 2) < info.length) && (info[i] > (byte) 0xD0)
                        && (info[i] <= (byte) 0xEF)
                        && (info[i + 1] >= (byte) 0x80)
                        && (info[i + 1] <= (byte) 0xBF)
                        && (info[i + 2] >= (byte) 0x80) && (info[i + 2] <= (byte) 0xBF)) {
                    i += 2;
                    continue;
                }
                return false;
            } else if ((info[i] & 0xf0) == 0xf0) {
                // Leads 0xF8-0xFF also reach this branch through the mask, and the upper bound
                // 0xF7 rejects them.
                if (((i + 3) < info.length) && (info[i] >= (byte) 0xF0)
                        && (info[i] <= (byte) 0xF7)
                        && (info[i + 1] >= (byte) 0x80)
                        && (info[i + 1] <= (byte) 0xBF)
                        && (info[i + 2] >= (byte) 0x80)
                        && (info[i + 2] <= (byte) 0xBF)
                        && (info[i + 3] >= (byte) 0x80) && (info[i + 3] <= (byte) 0xBF)) {
                    i += 3;
                    continue;
                }
                return false;
            } else {
                // 0x80-0xBF only follow a lead byte
                return false;
            }
        }

        return true;
    }

    /*
     * 在辅助平面上，UTF-16使用了代理项区D800至DFFF的代理项对，
     * 高位代理项以110110开头，低位代理项以110111开头。
     */
    public boolean isUTF_16Encode(byte[] info) {
        String endian = "";
        // info[0] and info[1] are read before any length check, so an array shorter than two bytes
        // throws ArrayIndexOutOfBoundsException. FE FF selects big-endian and FF FE little-endian;
        // with neither mark the data is checked as big-endian.
        if ((info[0] == (byte) 0xFE) && (info[1] == (byte) 0xFF)) {
            endian = "big-endian";
        } else if ((info[0] == (byte) 0xFF) && (info[1] == (byte) 0xFE)) {
            endian = "little-endian";
        }

        int beginIndex = 0;
        if (!endian.equals("")) {
            beginIndex = 2;
        }
        for (int i = beginIndex; i < info.length; i++) {
            if ((i != 0) && (info[i] == (byte) 0xFE)
                    && (info[i + 1] == (byte) 0xFF)) {
                i += 2;
            } else {
                // Each plain unit advances i by 1 here plus the loop step, two bytes in all, and a
                // surrogate pair by 3 plus the step. Example: D8 3D DE 00 passes as one pair, a DE
                // lead two bytes after the D8; D8 3D 00 41 fails.
                if (endian.equals("") || endian.equals("big-endian")) {
                    if ((info[i] >= (byte) 0xD8) && (info[i] < (byte) 0xE0)) {
                        if ((i + 2 < info.length) && (info[i] >= (byte) 0xD8) && (info[i] < (byte) 0xDC)
                                && (info[i + 2] >= (byte) 0xDC)
                                && (info[i + 2] < (byte) 0xE0)) {
                            i += 3;
                        } else {
                            return false;
                        }
                    } else {
                        i++;
                    }
                } else if (endian.equals("little-endian")) {
                    // the high byte of a little-endian unit comes second
                    if ((i + 1 < info.length) && (info[i + 1] >= (byte) 0xD8) && (info[i + 1] < (byte) 0xE0)) {
                        // Example: 3D D8 00 DE passes, with D8 and DE second in each unit; a first
                        // unit whose high byte is DC-DF fails here.
                        if ((i + 3 < info.length) && (info[i + 1] < (byte) 0xDC)
                                && (info[i + 3] >= (byte) 0xDC)
                                && (info[i + 3] < (byte) 0xE0)) {
                            i += 3;
                        } else {
                            return false;
                        }
                    } else {
                        i++;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Starts at index 0 with no mark handling, so a leading FF FE is checked as an ordinary unit
     * whose high byte FE is outside D8-DF. A pair needs its second byte in D8-DB and its fourth in
     * DC-DF. Example: 3D D8 00 DE passes; 00 DC 41 00 fails.
     */
    public boolean isUtf_16LEEncode(byte[] info) {
        for (int i = 0; i < info.length; i++) {
            if ((i != 0) && (info[i] == (byte) 0xFE)
                    && (info[i + 1] == (byte) 0xFF)) {
                i += 2;
            } else {
                // the high byte of a little-endian unit comes second
                if ((i + 1 < info.length) && (info[i + 1] >= (byte) 0xD8) && (info[i + 1] < (byte) 0xE0)) {
                    if ((i + 3 >= info.length) || (info[i + 3] < (byte) 0xDC)
                            || (info[i + 3] >= (byte) 0xE0)) {
                        return false;
                    }
                    if (info[i + 1] >= (byte) 0xDC) {
                        return false;
                    }
                    i += 3;
                } else {
                    i++;
                }
            }
        }
        return true;
    }

    /**
     * The same rules with the high byte first: a unit starting D8-DB must be followed two bytes
     * later by a byte in DC-DF, and a unit starting DC-DF fails. Example: D8 3D DE 00 passes; DC
     * 00 41 00 fails.
     */
    public boolean isUtf_16BEEncode(byte[] info) {
        for (int i = 0; i < info.length; i++) {
            if ((i != 0) && (info[i] == (byte) 0xFE)
                    && (info[i + 1] == (byte) 0xFF)) {
                i += 2;
            } else {
                if ((info[i] >= (byte) 0xD8) && (info[i] < (byte) 0xE0)) {
                    if (info[i] >= (byte) 0xDC) {
                        return false;
                    }
                    if ((i + 2 >= info.length) || (info[i + 2] < (byte) 0xDC)
                            || (info[i + 2] >= (byte) 0xE0)) {
                        return false;
                    }
                    i += 3;
                } else {
                    i++;
                }
            }
        }
        return true;
    }
}
