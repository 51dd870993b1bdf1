/*
 * Wraps one JSR-75 file connection and the output stream opened on it, both supplied through the
 * setters by FileSystem.openFile or openAddFile. write, size and reName act on these fields, and
 * close releases them. Each operation prints and swallows its exception, so callers see failures
 * only through return values such as a size of zero.
 */
package com.huawei.ability.logger;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

/**
 * 该类用于文件的打开、添加、写入和关闭操作
 */
public class File
{
    /**
     * 文件连接
     * <p>
     * 作用：用于获取文件大小和重命名
     */
    private FileConnection fileConnection;
    
    /**
     * 文件输出流
     * <p>
     * 作用：写文件
     */
    private OutputStream fileOutputStream;
    
    /**
     * 写到文件中
     * 
     * @param data data
     */
    public void write(byte[] data)
    {
        // Catches Exception rather than IOException, so a call made before a stream is set, or
        // after close has nulled it, also ends here instead of throwing.
        try
        {
            fileOutputStream.write(data);
            // Flushing after each write pushes every chunk to the file at once instead of leaving
            // it buffered.
            fileOutputStream.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取文件大小
     * 
     * @return 文件大小
     */
    public long size()
    {
        // Stays 0 if fileSize fails, so a failure reads the same as an empty file.
        long length = 0L;
        try
        {
            length = fileConnection.fileSize();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return length;
    }
    
    /**
     * 文件重命名，该重命名仅父文件夹相同时才成立
     * 
     * @param name name
     */
    public void reName(String name)
    {
        try
        {
            fileConnection.rename(name);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭文件
     */
    public void close()
    {
        try
        {
            // The stream is closed before the connection that opened it; nulling each field makes
            // a second close do nothing.
            if (fileOutputStream != null)
            {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            
            if (fileConnection != null)
            {
                ((Connection) fileConnection).close();
                fileConnection = null;
            }
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return the fileOutputStream
     */
    public OutputStream getFileOutputStream()
    {
        return fileOutputStream;
    }

    /**
     * @param outputStream the fileOutputStream to set
     */
    public void setFileOutputStream(OutputStream outputStream)
    {
        this.fileOutputStream = outputStream;
    }

    /**
     * @return the fileConnection
     */
    public FileConnection getFileConnection()
    {
        return fileConnection;
    }

    /**
     * @param fileConnection the fileConnection to set
     */
    public void setFileConnection(FileConnection fileConnection)
    {
        this.fileConnection = fileConnection;
    }
    
}
