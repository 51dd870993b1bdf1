/*
 * Record of one download task, holding its state, progress, timing and media links, that can be
 * turned into bytes and rebuilt. serialize and write emit the same field sequence, and deserialize
 * and read consume it in exactly that order, so an added or moved field must change all four
 * methods together. Null strings are written as empty strings, so a rebuilt task never holds null
 * in those fields. getKey chooses the storage table from downloadFlag.
 */
package com.huawei.ability.download;

import com.huawei.ability.rms.Storable;
import com.huawei.ability.storage.Externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DownLoadTaskInfo implements Storable, Externalizable
{   
    /**
     * Restart priorities kept in reStartLevel; NONE is the value a new task starts with.
     */
    public static final int START_LEVEL_NONE = -1;
    
    public static final int START_LEVEL_HIGH = 2;
    
    public static final int START_LEVEL_NORMAL = 1;
    
    /**
     * 正实下载
     */
    public static final int NORMAL_DOWNLOAD_FLAG = 0;
    
    /**
     * 离线流化
     */
    public static final int OFFLINE_STREAM_FLAG = 1;
    
    /**
     * Values for state, which is stored as a plain int; a new task starts at 0, which none of
     * these constants name.
     */
    public static final int DOWNLOADING = 1;
    
    public static final int DOWNLAOD_PAUSE = 2;
    
    public static final int DOWNLOAD_FAILED = 3;
    
    public static final int DOWNLOAD_TIMER = 4;
    
    public static final int DOWNLOAD_WAITTING = 5;
    
    public static final int DOWNLOAD_FINISHED = 6;
    
    public String account = "";
    
    public int taskID = 0;
    
    public boolean canControl = true;
    
    public String showName = "";
    
    public String fileUrl = "";
    
    public String url = "";
    
    public int state;
    
    public int percent = 0;
    
    public String playUrl = "";
    
    public int reStartLevel = START_LEVEL_NONE;
    
    public boolean hasFreeStorage = true;
    
    public boolean downloadFailedForPostfix = false;
    
    public boolean isFailedForCard = false;
    
    public long startTime = 0;
    
    public long usedTime = 0;
    
    public long size = 0;
    
    public int sid = 0;
    
    public String notifyURI = "";
    
    public long downloadSize = 0;
    
    public String finishUrl = "";

    public String musicID = "";

    public String lyricurl = "";

    public String picurl = "";

    public long musicTime = 0;

    public int downloadFlag = NORMAL_DOWNLOAD_FLAG;
    
    public int getSid()
    {
        return sid;
    }
    
    /**
     * Normal downloads and offline-stream tasks live in separate tables, and any flag other than 0
     * maps to the offline-stream table.
     */
    public String getKey()
    {
        if (downloadFlag == NORMAL_DOWNLOAD_FLAG)
        {
            return "DownLoadTaskTable";
        }
        else
        {
            return "OfflineStreamTaskTable";
        }
    }
    
    public void setSid(int sid)
    {
        this.sid = sid;
    }
    
    /**
     * canControl, hasFreeStorage, downloadFailedForPostfix, isFailedForCard and downloadFlag are
     * not in this layout. A rebuilt task therefore has their initial values, and its getKey gives
     * DownLoadTaskTable. Closing the DataOutputStream flushes it, and closing a
     * ByteArrayOutputStream keeps its buffer, so toByteArray still returns the whole record.
     * writeUTF throws if a string encodes to more than 65535 bytes.
     */
    public byte[] serialize() throws IOException
    {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream dais = new DataOutputStream(bais);
        dais.writeUTF(account == null ? "" : account);
        dais.writeInt(taskID);
        dais.writeInt(sid);
        dais.writeUTF(notifyURI == null ? "" : notifyURI);
        dais.writeUTF(showName == null ? "" : showName);
        dais.writeUTF(fileUrl == null ? "" : fileUrl);
        dais.writeUTF(url == null ? "" : url);
        dais.writeInt(state);
        dais.writeInt(percent);
        dais.writeLong(startTime);
        dais.writeLong(usedTime);
        dais.writeLong(size);
        dais.writeUTF(playUrl == null ? "" : playUrl);
        dais.writeUTF(finishUrl == null ? "" : finishUrl);
        dais.writeLong(downloadSize);
        dais.writeInt(reStartLevel);
        dais.writeUTF(musicID == null ? "" : musicID);
        dais.writeUTF(lyricurl == null ? "" : lyricurl);
        dais.writeUTF(picurl == null ? "" : picurl);
        dais.writeLong(musicTime);
        dais.close();
        bais.close();
        return bais.toByteArray();
    }
    
    /**
     * Expects exactly the layout that serialize writes. A shorter array ends in EOFException,
     * while a different field order would assign values to the wrong fields without any error.
     */
    public static DownLoadTaskInfo deserialize(byte[] resource)
        throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(resource);
        DataInputStream dais = new DataInputStream(bais);

        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.account = dais.readUTF();
        task.taskID = dais.readInt();
        task.sid = dais.readInt();
        task.notifyURI = dais.readUTF();
        task.showName = dais.readUTF();
        task.fileUrl = dais.readUTF();
        task.url = dais.readUTF();
        task.state = dais.readInt();
        task.percent = dais.readInt();
        task.startTime = dais.readLong();
        task.usedTime = dais.readLong();
        task.size = dais.readLong();
        task.playUrl = dais.readUTF();
        task.finishUrl = dais.readUTF();
        task.downloadSize = dais.readLong();
        task.reStartLevel = dais.readInt();
        task.musicID = dais.readUTF();
        task.lyricurl = dais.readUTF();
        task.picurl = dais.readUTF();
        task.musicTime = dais.readLong();
        dais.close();
        bais.close();
        return task;
    }
    
    /**
     * Writes the serialize layout to a stream that the caller owns and leaves it open, so several
     * records can follow each other.
     */
    public void write(DataOutputStream dout) throws IOException
    {
        dout.writeUTF(account == null ? "" : account);
        dout.writeInt(taskID);
        dout.writeInt(sid);
        dout.writeUTF(notifyURI == null ? "" : notifyURI);
        dout.writeUTF(showName == null ? "" : showName);
        dout.writeUTF(fileUrl == null ? "" : fileUrl);
        dout.writeUTF(url == null ? "" : url);
        dout.writeInt(state);
        dout.writeInt(percent);
        dout.writeLong(startTime);
        dout.writeLong(usedTime);
        dout.writeLong(size);
        dout.writeUTF(playUrl == null ? "" : playUrl);
        dout.writeUTF(finishUrl == null ? "" : finishUrl);
        dout.writeLong(downloadSize);
        dout.writeInt(reStartLevel);
        dout.writeUTF(musicID == null ? "" : musicID);
        dout.writeUTF(lyricurl == null ? "" : lyricurl);
        dout.writeUTF(picurl == null ? "" : picurl);
        dout.writeLong(musicTime);
    }
    
    /**
     * Fills this object in place from the write layout; fields outside that layout keep their
     * current values.
     */
    public void read(DataInputStream din) throws IOException
    {
        this.account = din.readUTF();
        this.taskID = din.readInt();
        this.sid = din.readInt();
        this.notifyURI = din.readUTF();
        this.showName = din.readUTF();
        this.fileUrl = din.readUTF();
        this.url = din.readUTF();
        this.state = din.readInt();
        this.percent = din.readInt();
        this.startTime = din.readLong();
        this.usedTime = din.readLong();
        this.size = din.readLong();
        this.playUrl = din.readUTF();
        this.finishUrl = din.readUTF();
        this.downloadSize = din.readLong();
        this.reStartLevel = din.readInt();
        this.musicID = din.readUTF();
        this.lyricurl = din.readUTF();
        this.picurl = din.readUTF();
        this.musicTime = din.readLong();
    }
    
}
