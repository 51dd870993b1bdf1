/*
 * Static helpers over JSR-75 file connections, JAR resources and RMS record stores, used to check,
 * create, read, open and delete files and images. The checks and loaders open their own connection
 * and close it in a finally block. openFile and openAddFile instead hand their connection over
 * inside a File, which the caller must close. Most failures are printed and turned into false or
 * null; only openInputStream and rmsRead declare IOException. Resource lookups go through lazily
 * cached Class objects, and openInputStream falls back from a bundled resource to an RMS record
 * store of the same name.
 */
package com.huawei.ability.logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 文件系统操作类，用来存取图片及文本
 * 
 */
public final class FileSystem
{
    /**
     * 构造一个文件系统类
     */
    private FileSystem()
    {
    }
    
    /**
     * 判断文件是否存在
     * 
     * @param fileName 文件名
     * @return true表示文件存在<br> false 表示文件不存在
     * @see #isDir(String)
     */
    public static boolean isFileExists(String fileName)
    {
        // Opened read-only; any IOException leaves the result false.
        boolean isExists = false;
        FileConnection fc = null;
        
        try
        {
            fc = (FileConnection) Connector.open(fileName, Connector.READ);
            isExists = fc.exists();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fc != null)
                {
                    fc.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return isExists;
    }
    
    /**
     * 判断文件夹是否存在 <br>
     * 
     * @param fileName 文件夹名
     * @return true表示文件夹存在<br> false 表示文件夹不存在
     * @see #isFileExists(String)
     */
    public static boolean isDirExists(String fileName)
    {
        FileConnection fileConn = null;
        FileConnection logConn = null;
        
        try
        {
            fileConn = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
            
            // A path counts as a directory here only if it exists and is a directory; otherwise
            // the log-file fallback below decides.
            if (!fileConn.exists() || (!fileConn.isDirectory()))
            {
                // 文件夹不存在时，检查同名的.txt日志文件
                String logFileName = fileName.substring(0, fileName.length() - 1) + ".txt";
                logConn = (FileConnection) Connector.open(logFileName, Connector.READ_WRITE);
                
                if (logConn.exists())
                {
                    int index = fileName.indexOf("hwodp_log");
                    String logDir = fileName.substring(0, index);
                    Log.setLogDir(logDir);
                    
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs for every return in the try block as well, closing whichever of the two
            // connections was opened.
            try
            {
                if (fileConn != null)
                {
                    fileConn.close();
                }
                
                if (logConn != null)
                {
                    logConn.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        // Reached only after an IOException was caught.
        return false;
    }
    
    /**
     * 判断是否是目录
     * 
     * @param fileName 目录名
     * @return true 是目录<br> false 不是目录
     */
    public static boolean isDir(String fileName)
    {
        FileConnection conn = null;
        
        try
        {
            conn = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
            
            // A missing path falls through to false, as does an IOException.
            if (conn.exists())
            {
                return conn.isDirectory();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    /**
     * 读取文件
     * 
     * @param name 文件名
     * @return Image 图片资源
     */
    public static Image loadImage(String name)
    {
        Image image = null;
        InputStream in = null;
        
        FileConnection fileConn = null;
        try
        {
            // Connector.open without a mode opens in READ_WRITE.
            fileConn = (FileConnection) Connector.open(name);
            
            if (fileConn.exists())
            {
                in = fileConn.openInputStream();
                // Image.createImage consumes the whole stream; a missing file leaves image null.
                image = Image.createImage(in);
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                
                if (fileConn != null)
                {
                    fileConn.close();
                }
                
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return image;
    }
    
    /**
     * 创建文件夹
     * 
     * @param name 文件名
     */
    public static void createDir(String name)
    {
        FileConnection fileConn = null;
        
        try
        {
            fileConn = (FileConnection) Connector.open(name, Connector.READ_WRITE);
            
            // mkdir is tried only when the path is not already a directory, so an existing
            // directory is left as is; a failing mkdir is printed, not thrown.
            if (!fileConn.isDirectory())
            {
                fileConn.mkdir();
            }
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileConn != null)
            {
                try
                {
                    fileConn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /** 
     * 用于存放根据类名获取的类，便于复用
     */
    static Class fileSystemClass;
    
    /** 
     * 用于存放根据类名获取的类，便于复用
     */
    static Class objectClass;
    
    /**
     * 反射获取类的方法
     * 
     * @param name 类名
     * @return Class 类
     */
    static Class loadClass(String name)
    {
        try
        {
            // Turning ClassNotFoundException into NoClassDefFoundError, an Error, means the catch
            // (Exception) blocks in loadResImage and isResFileExists do not intercept it, so it
            // reaches their caller.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * 读取文件
     * 
     * @param name 文件名
     * @return Image 图片资源
     */
    public static Image loadResImage(String name)
    {
        InputStream in  = null;
        Image image = null;
        
        try
        {
            // The class is looked up by name once and kept in the shared static field, which
            // isResFileExists also fills and reads.
            if (null == fileSystemClass)
            {
                fileSystemClass = loadClass("com.huawei.ability.logger.FileSystem");
            }
            
            in = fileSystemClass.getResourceAsStream("/" + name);
            
            // The leading "/" makes name absolute from the JAR root rather than relative to the
            // class's package, e.g. "icon.png" is looked up as "/icon.png"; a missing resource
            // gives a null stream and leaves image null.
            if (null != in)
            {
                image = Image.createImage(in);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != in)
            {
                try 
                {
                    in.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        
        return image;
    }
    
    /**
     * 判断文件是否存在
     * 
     * @param fileName 文件名
     * @return true表示文件存在<br> false 表示文件不存在
     */ 
    public static boolean isResFileExists(String fileName)
    {
        boolean isExists = false;
        InputStream in = null;
        
        try 
        {
            
            if (null == fileSystemClass)
            {
                fileSystemClass = loadClass("com.huawei.ability.logger.FileSystem");
            }
            
            in = fileSystemClass.getResourceAsStream("/" + fileName);
            
            // Existence is judged only by whether a stream could be opened; the stream is then
            // closed without being read.
            if (in != null)
            {
                isExists = true;
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
            try 
            {
                if (null != in)
                {
                    in.close();
                }
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
        
        return isExists;
    }
    
    /**
     *  创建或打开文件
     *  
     * @param path 文件路径
     * @return 打开的文件
     */
    public static File openFile(String path)
    {
        File file = new File();
        FileConnection fileConnection = null;
        OutputStream out = null;
        
        try
        {
            fileConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            
            // A missing file is created; an existing one is opened as it is.
            if (!fileConnection.exists())
            {
                fileConnection.create();
            }
            
            // openOutputStream with no offset writes from the start of the file.
            out = fileConnection.openOutputStream();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Any failure above, caught generically, yields null instead of a half-filled File, so
        // callers must check for null before writing.
        if ((fileConnection == null) || (out == null))
        {
            return null;
        }
        else
        {
            file.setFileConnection(fileConnection);
            file.setFileOutputStream(out);
            return file;
        }
    }
    
    /**
     *  创建或追加文件
     * 
     * @param path 文件路径
     * @return 打开的文件
     */
    public static File openAddFile(String path)
    {
        File file = new File();
        FileConnection fileConnection = null;
        OutputStream out = null;
        
        try
        {
            fileConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            
            if (!fileConnection.exists())
            {
                fileConnection.create();
                // A newly created file is empty, so writing from its start already appends.
                out = fileConnection.openOutputStream();
            }
            else
            {
                // JSR-75 writes from the offset given, so the file's size appends
                out = fileConnection.openOutputStream(fileConnection.fileSize());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if ((fileConnection == null) || (out == null))
        {
            return null;
        }
        else
        {
            file.setFileConnection(fileConnection);
            file.setFileOutputStream(out);
            return file;
        }
    }
    
    /**
     * 删除文件
     *  
     * @param path 文件路径
     */
    public static void delete(String path)
    {
        try
        {
            FileConnection fileConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            
            if (fileConnection != null)
            {
                // Under JSR-75, deleting a path that does not exist throws IOException, which is
                // printed here.
                fileConnection.delete();
                fileConnection.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 打开输入流<br>
     * 
     * @param name 文件名
     * @return 转换完的输入流
     * @throws IOException io异常
     */
    public static InputStream openInputStream(String name) throws IOException
    {
        if (name.startsWith("file://"))
        {
            // 路径字符串截取：不是以"/"开头的字符串, Class.getResourceAsStream()无法查找到资源，使用默认包查找资源时。
            String path = name.substring(7);

            // Resolved through an application class: java.lang.Object finds no application
            // resources on Java 9 and later
            if (null == objectClass)
            {
                objectClass = FileSystem.class;
            }

            InputStream in = objectClass.getResourceAsStream("/" + path);

            // When neither source has it, rmsRead returns null, so the caller can receive null
            // rather than an exception.
            if (in == null)
            {
                in = FileSystem.rmsRead(path);
            }

            return in;
        }

        return Connector.openInputStream(name);
    }
    
    /**
     * 读取文件
     * 
     * @param name 文件名
     * @return InputStream as a ByteArrayInputStream or null if no record
     * @throws IOException io异常
     */
    public static InputStream rmsRead(String name) throws IOException
    {
        RecordStore store = null;
        
        try
        {
            // createIfNecessary is false, so a missing store raises RecordStoreNotFoundException,
            // which is caught below to return null instead of creating an empty store.
            store = RecordStore.openRecordStore(name, false, RecordStore.AUTHMODE_PRIVATE, false);

            // With no filter or comparator the enumeration order is undefined, and only the first
            // record it yields is returned, so each store is expected to hold one record.
            RecordEnumeration re = store.enumerateRecords(null, null, false);

            if (re.hasNextElement())
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
                // nextRecord returns a copy of the record data, so the stream stays readable after
                // the finally block closes the store.
                return bais;
            }
        }
        catch (RecordStoreNotFoundException ignore)
        {
            // no record found
        }
        catch (Exception e)
        {
            // Any other failure is rethrown as the declared IOException, carrying the store name
            // and the original exception's class and message.
            throw new IOException("Recordstore read failed for " + name + ". " + e.getClass().getName() + ": " + e.getMessage());
        }
        finally
        {
            if (null != store)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached for a missing store or one with no records.
        return null;
    }
    
}
