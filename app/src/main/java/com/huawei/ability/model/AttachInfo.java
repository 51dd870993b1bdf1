/*
 * Plain public fields, null until they are set; picType goes with picUrl.
 */
package com.huawei.ability.model;

/**
 * A content's attachment: its picture and its lyric.
 */
public class AttachInfo {
    public String picType;
    public String picUrl;
    public String lyricUrl;
}
