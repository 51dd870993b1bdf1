/*
 * Keeps a keyed store of files under a root folder named IDMAPPS on a JSR-75 file system, and also
 * offers plain file utilities that take full file URLs. Building the storage instance picks the
 * root, creates the type folders and loads the "fat" index, which maps each key ("key" or
 * "key:type") to flag "1" (in progress) or "0" (done). Each add or delete marks its key "1",
 * writes the index, changes the files, then marks it "0" or drops it and writes the index again.
 * Any key still "1" at the next load is deleted by checkout. The fields bError and bFull are set
 * by readFile, saveFile and delFileORDir and read afterwards by add, delete and get to pick their
 * status codes.
 */
package com.huawei.ability.storage;

import com.huawei.ability.utils.StringProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * <p>FILE FAT文件系统</p>
 */
public class FILEFAT implements StorageHandler, FileHandler {

    /**
     * 存储FAT片源Id
     */
    public static String resId = "000_t";

    /**
     * 文件系统根
     */
    private String fileRoot = null;

    /**
     * 文件分隔符
     */
    private String fileSign = "/";

    /**
     * FAT文件名
     */
    private String fatFileName = "fat";

    /**
     * 根文件夹名
     */
    private String rootFileName = "IDMAPPS";

    /**
     * FileHandler默认处理者
     */
    private static FileHandler fileInstance = new FILEFAT(1);

    /**
     * 默认处理者
     */
    private static StorageHandler instance = new FILEFAT();

    /**
     * 最近一次操作是否出错
     */
    private boolean bError;

    /**
     * 存储空间是否不足
     */
    private boolean bFull;

    /**
     * 操作标记
     */
    private String flagOperating = "1";

    /**
     * 操作完成标记
     */
    private String flagDone = "0";

    /**
     * FAT数据
     */
    private Hashtable widgets = null;

    /**
     * 不完整的片源集合
     */
    private Vector errVector = null;

    /**
     * 构造方法
     */
    private FILEFAT() {
        // Only the StorageHandler instance runs initFAT, so only it has widgets and errVector
        // filled from the index file.
        initFAT();
    }

    /**
     * The int argument is never read; it only selects this overload, which resolves the root but
     * skips folder creation and index loading, leaving widgets and errVector null.
     */
    private FILEFAT(int n) {
        try {
            fileRoot = getAndCreateFileRoot();
        } catch (SecurityException e) {
            // 异常屏蔽
        }
    }

    /**
     * 初始化FAT表 <br>
     * 并将关联的有错误的片源ID取出
     */
    private void initFAT() {
        try {
            fileRoot = getAndCreateFileRoot();
        } catch (SecurityException e) {
            // 异常屏蔽
        }
        // creatDIR swallows every failure, so a type folder that cannot be made is simply absent
        // rather than stopping construction.
        creatDIR(fileRoot + "wgt" + this.fileSign);
        creatDIR(fileRoot + "zip" + this.fileSign);
        creatDIR(fileRoot + "json" + this.fileSign);
        creatDIR(fileRoot + "temp" + this.fileSign);
        creatDIR(fileRoot + "download" + this.fileSign);
        creatDIR(fileRoot + "xml" + this.fileSign);
        creatDIR(fileRoot + "data" + this.fileSign);
        // "test" has no trailing separator, so createFolder deletes it and creates it again as an
        // empty file; getAvailableSize later reads free space through this path.
        createFolder(fileRoot + "test");
        widgets = new Hashtable();
        errVector = new Vector();
        // readFile gives null when the index file does not exist yet or cannot be read, and the
        // store then starts empty.
        byte[] result = readFile(fileRoot + this.fatFileName);
        if (result != null) {
            byteArray2FAT(result);
            // errVector holds keys whose flag was still "1", meaning an add or delete stopped
            // before its final index write; checkout removes their files and entries.
            if (errVector != null && errVector.size() > 0) {
                checkout();
            }
        }
    }

    /**
     * 读取文件内容
     * 
     * @param fileName
     *            文件路径
     * @return byte[] 文件二进制数据
     */
    private byte[] readFile(String fileName) {
        byte[] fileConent = null;
        FileConnection fConnection = null;
        InputStream iStream = null;
        try {
            // Opening the connection does not require the file to exist; exists() decides whether
            // anything is read.
            fConnection = (FileConnection) Connector.open(fileName);
            if (fConnection.exists()) {
                iStream = fConnection.openInputStream();
                // 创建和文件一样大的缓存
                fileConent = new byte[(int) fConnection.fileSize()];
                iStream.read(fileConent);
            }
            // A missing file still clears bError, so callers see null with no error, which
            // get(Savable) treats as a successful read.
            this.bError = false;
        } catch (Exception e) {
            this.bError = true;
        } finally {
            close(fConnection, null, iStream);
        }
        return fileConent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.FileHandler#getAndCreateFileRoot()
     */
    public String getAndCreateFileRoot() throws SecurityException {
        // Three attempts are made in order, and the first one that yields a root wins: roots whose
        // names contain ":", then the photos folder from the system property, then the first-level
        // folders of each of those roots.
        Vector list = new Vector();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String rootTemp = (String) roots.nextElement();
            // getPath only tests for ":", so a root such as "E:/" is kept and one such as "root1/"
            // is skipped.
            if (getPath(rootTemp)) {
                list.addElement(rootTemp);
            }
        }
        // 在列举的文件系统中创建FAT根目录
        String root = createFileRoot(list);
        // 尝试直接根据photos目录获取文件系统并创建FAT根目录
        if (root == null) {
            String photoDir = System.getProperty("fileconn.dir.photos");
            if (photoDir != null) {
                if (photoDir.length() > 8 && photoDir.startsWith("file:///")) {
                    // 去掉开始的 file:///
                    photoDir = photoDir.substring(8);
                }
                Vector photos = new Vector();
                photos.addElement(photoDir);
                root = createFileRoot(photos);
            }
            if (root != null) {
                return root;
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                String path = (String) list.elementAt(i);
                Vector paths = getFolderList("file:///" + path);
                root = createFileRoot(paths);
                if (root != null) {
                    break;
                }
            }
        }
        // Null means no candidate allowed IDMAPPS to be found or created; the constructors swallow
        // only SecurityException around this call.
        return root;
    }

    /**
     * 创建FAT根目录
     * 
     * @param list
     *            list
     * @return 文件根目录
     */
    private String createFileRoot(Vector list) {
        // Candidates are tried in list order; an exception from open or mkdir moves on to the next
        // one, and the first folder that exists or could be made becomes the root.
        FileConnection con = null;
        String root = null;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            String path = (String) list.elementAt(i);
            try {
                if (path.toLowerCase().equals("c:/")) {
                    path = path + "data/";
                }
                String tempPath = "file:///" + path + this.rootFileName + this.fileSign;
                con = (FileConnection) Connector.open(tempPath);
                if (!con.exists()) {
                    con.mkdir();
                }
                // root is set only once the folder exists or mkdir has returned without throwing.
                root = "file:///" + path + this.rootFileName + this.fileSign;
                break;
            } catch (Exception e) {
                continue;
            } finally {
                // The finally block runs before both continue and break, so each opened connection
                // is closed.
                close(con, null, null);
            }
        }
        return root;
    }

    /**
     * 创建文件夹
     * 
     * @param path
     *            文件夹路径
     */
    private void creatDIR(String path) {
        FileConnection fileConnection = null;
        try {
            // Every caller in this class passes a path ending in the separator, the form a
            // directory URL takes.
            fileConnection = (FileConnection) Connector.open(path);
            if (!fileConnection.exists()) {
                fileConnection.mkdir();
            }
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            close(fileConnection, null, null);
        }
    }

    /**
     * 创建多层文件夹
     * 
     * @param path
     *            文件夹路径
     */
    public void createMulDir(String path) {
        if (path.length() > 8 && path.startsWith("file:///")) {
            path = path.substring(8);
        }
        StringBuffer temp = new StringBuffer("file:///");
        int index = path.indexOf("/");
        while (index != -1) {
            // The pre-increment keeps the "/" in the appended segment, so each probed prefix is a
            // directory URL.
            temp.append(path.substring(0, ++index));
            path = path.substring(index);
            index = path.indexOf("/");
            FileConnection con = null;
            try {
                con = (FileConnection) Connector.open(temp.toString());
                if (!con.exists()) {
                    con.mkdir(); // 创建文件夹
                }
            } catch (Exception e) {
                // 异常屏蔽
            } finally {
                close(con, null, null);
            }
        }
        return;
    }

    /*
     * 默认对外实现类 适用于Widget,SIS片源处理
     * 
     * @return StorageHandler
     */
    public static final StorageHandler getDefaultStorageHandler() {
        // formatStorage sets this field to null, so after a format this returns null.
        return instance;
    }

    /*
     * 默认对外实现类 适用于普通文件操作
     * 
     * @return FileHandler
     */
    public static final FileHandler getDefaultFileHandler() {
        // This instance never loaded the index, so its widgets table is null.
        return fileInstance;
    }

    /*
     * 有错误的片源的ID都需要删除
     */
    private void checkout() {
        // An entry "key:type" is split and passed to the typed delete, which removes type/key; a
        // plain key is removed from under the root. Each delete also drops the entry and rewrites
        // the index.
        String err = null;
        int number = this.errVector.size();
        for (int i = 0; i < number; i++) {
            err = (String) this.errVector.elementAt(i);
            if (err.indexOf(":") > -1) {
                // The first element is the key and the second the type; checkType inside delete
                // rejects any type outside the five allowed ones.
                Vector errs = StringProcess.split(err, ":");
                delete(errs.elementAt(0).toString(), errs.elementAt(1).toString());
            }
            else {
                delete(err);
            }
        }
    }

    /**
     * 将ByteArray数据转换成FAT数据
     * 
     * @param data
     *            fat数据
     */
    private void byteArray2FAT(byte[] data) {
        if (data == null) {
            return;
        }
        String oid = "";
        String tag = "";
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream inputStream = new DataInputStream(buffer);
        boolean isFinished = false;
        // The index is a run of writeUTF pairs (key, then flag); reading stops at the first
        // exception, normally the end of the data, so a truncated last pair is dropped.
        while (!isFinished) {
            try {
                oid = inputStream.readUTF();
                tag = inputStream.readUTF();
                // Flag "1" means the last add or delete of this key did not finish.
                if (tag.equals(this.flagOperating)) {
                    errVector.addElement(oid);
                }
                // If a key appears twice, Hashtable.put keeps the later flag.
                widgets.put(oid, tag);
            } catch (Exception e) {
                isFinished = true;
            } finally {
                close(null, null, inputStream);
                close(null, null, buffer);
            }
        }
    }

    /**
     * 转换成ByteArray数据
     * 
     * @return ByteArray数据
     */
    private byte[] fat2ByteArray() {
        // Pairs are written in Hashtable enumeration order; the order does not matter because
        // byteArray2FAT reads them back as key and flag pairs.
        String subKey = null;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buff);
        Enumeration keys = widgets.keys();
        while (keys.hasMoreElements()) {
            subKey = (String) keys.nextElement();
            try {
                out.writeUTF(subKey);
                out.writeUTF((String) widgets.get(subKey));
            } catch (Exception e) {
                // Returning null makes updateFAT leave the index file on disk as it was.
                return null;
            }
        }
        byte[] data = null;
        try {
            // out is closed before toByteArray so every written byte is in buff.
            close(null, out, null);
            data = buff.toByteArray();
            buff.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#add(java.lang.String,
     * java.util.Hashtable)
     */
    public int add(String key, Hashtable data) {
        // Untyped keys are stored directly under the root, as one file or as a folder, by the
        // two-argument addProcess.
        return addProcess(key, data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#add(java.lang.String,
     * java.lang.String, java.util.Hashtable)
     */
    public int add(String key, String type, Hashtable data) {
        // checkType throws IllegalArgumentException before any file or index change for a type
        // other than wgt, zip, data, json or temp.
        checkType(type);
        return addProcess(key, type, data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#add(com.huawei.ability.storage.Savable)
     */
    public int add(Savable data) {
        // A null Savable, a null key or map, or a getter that throws all give status 1 without
        // touching storage.
        String key = null;
        Hashtable contents = null;
        try {
            if (data != null) {
                key = data.getKey();
                contents = data.getSubKeyAndData();
            }
        } catch (Exception e) {
            // 异常屏蔽
        }
        if (key == null || contents == null) {
            // 添加失败
            return 1;
        }
        // The Savable's map goes through the untyped add, so its files are laid out as add(key,
        // data) lays them out.
        return add(key, contents);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#delete(java.lang.String)
     */
    public int delete(String key) {
        // Returns 0 on success, 1 on failure, 2 when bFull is set, and 3 for an unknown key.
        return delProcess(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#delete(java.lang.String,
     * java.lang.String)
     */
    public int delete(String key, String type) {
        // The entry looked up is "key:type", and the files removed are type/key under the root.
        checkType(type);
        return delProcess(key, type);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#delete(com.huawei.ability.storage.Savable)
     */
    public int delete(Savable data) {
        // Only the key is used, so the untyped entry is removed whatever the Savable's map holds.
        return delete(data.getKey());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#get(java.lang.String,
     * java.lang.String)
     */
    public byte[] get(String key, String subKey) {
        // Null comes back when the key is not in the index or the file is missing or unreadable.
        byte[] result = null;
        if (widgets.containsKey(key)) {
            // This mirrors addProcess: a one-entry map keyed by the key itself is stored as
            // root/key, anything else as root/key/subKey; for key "abc", get("abc","abc") reads
            // root+"abc" and get("abc","icon.png") reads root+"abc/icon.png".
            if (key.equals(subKey)) {
                result = readFile(fileRoot + key);
            }
            else {
                result = readFile(fileRoot + key + this.fileSign + subKey);
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#get(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    public byte[] get(String key, String type, String subKey) {
        // Only wgt entries are folders; for the other types subKey is ignored and root/type/key is
        // read, e.g. key "k" with type "json" reads root+"json/k".
        checkType(type);
        byte[] result = null;
        String flag = key + ":" + type;
        if (widgets.containsKey(flag)) {
            if (type.equals("wgt")) {
                result = readFile(fileRoot + type + this.fileSign + key + this.fileSign + subKey);
            }
            else {
                result = readFile(fileRoot + type + this.fileSign + key);
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ability.storage.StorageHandler#get(com.huawei.ability.storage.Savable)
     */
    public int get(Savable savable) {
        // Returns 3 when the key is not indexed; otherwise every sub key in the Savable's map is
        // read and the map goes to setData with status 0, or status 1 when bError is set after the
        // reads.
        int status = 0;
        String key = savable.getKey();
        if (widgets.containsKey(key)) {
            Hashtable tempData = savable.getSubKeyAndData();
            Enumeration keys = tempData.keys();
            String subKey = null;
            while (keys.hasMoreElements()) {
                subKey = (String) keys.nextElement();
                // Values are replaced for keys already in the map, so the enumerated key set
                // itself does not change.
                tempData.put(subKey, get(key, subKey));
            }
            if (this.bError == true) {
                // 读取失败
                status = 1;
            }
            else {
                // 传入数据
                savable.setData(tempData);
                status = 0;
            }
        }
        else {
            // 实体不存在
            status = 3;
        }
        return status;
    }

    /**
     * 预处理，判断空间是否足够
     * 
     * @param key
     * @param data
     * @return true:能存储，false:空间不足
     */
    private boolean preaddProcess(String key, Hashtable data) {
        String temp = null;
        // The expression reduces to key.length(); for key "abc" with two entries of 100 and 50
        // bytes the required size is 153.
        long doRaterPostion = key.length() + "1".length() - 1;
        long length = doRaterPostion;
        Enumeration vk = data.keys();
        while (vk.hasMoreElements()) {
            temp = (String) vk.nextElement();
            // Each value must be a byte[]; another type raises ClassCastException here.
            length += ((byte[]) data.get(temp)).length;
        }
        // Free space is always measured at the wgt folder, whatever the type; getFreeSize gives -1
        // when that folder is missing or cannot be queried, which makes this return false.
        String filepath = fileRoot + "wgt" + this.fileSign;
        long left = getFreeSize(filepath);
        // Space must strictly exceed the size, so 153 bytes needed with exactly 153 free returns
        // false.
        if (left > length) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @param key
     *            资源ID
     * @param data
     *            数据
     * @return 0成功，1添加失败，2空间不足
     */
    private int addProcess(String key, Hashtable data) {
        // Returns 0 on success, 1 when bError is set, and 2 when space was short before writing or
        // bFull was set during writing; the check order gives bFull priority over bError.
        int eStacus = 0;
        // space found short by an earlier add does not fail this one
        this.bFull = false;
        try {
            if (!preaddProcess(key, data)) {
                return 2;
            }
            // Any earlier entry under this key is deleted first, so the new files never sit beside
            // stale sub files of the old one.
            addPre(key);
            // The "1" flag is written to disk before any file changes, so an interruption leaves a
            // marker that checkout acts on at the next start.
            widgets.put(key, this.flagOperating);
            updateFAT();
            // a one-entry map under another sub key is a folder, where get looks for it
            if (data.size() == 1 && data.containsKey(key)) {
                // 单文件保存
                byte[] singleData = (byte[]) data.get(key);
                saveFile(fileRoot + key, singleData);
            }
            else {
                saveFileORDir(fileRoot + key + this.fileSign, data);
            }
            // The key is marked done even when a file write failed; the returned code is the only
            // report of that failure.
            widgets.put(key, this.flagDone);
            // 同步FAT数据
            updateFAT();
            if (this.bFull == true) {
                eStacus = 2;
            }
            else if (this.bError == true) {
                eStacus = 1;
            }
            else {
                // 正确执行,不做任何修改
            }
        } catch (Exception e) {
            // 异常屏蔽
        }
        return eStacus;
    }

    /**
     * @param key
     *            key
     * @param type
     *            type
     * @param data
     *            data
     * @return 0成功，1添加失败，2空间不足
     */
    private int addProcess(String key, String type, Hashtable data) {
        // Typed entries are indexed as "key:type", and that whole string also counts toward the
        // space estimate.
        String flag = key + ":" + type;
        this.bFull = false;
        if (!preaddProcess(flag, data)) {
            return 2;
        }
        // Removes any previous entry for the same key and type, including its files.
        addPre(key, type);
        widgets.put(flag, this.flagOperating);
        updateFAT();
        // Storage per type: wgt writes a folder under wgt/, temp writes a hidden file under temp/,
        // and the rest write type/key.
        if (type.equals("wgt")) {
            saveFileORDir(fileRoot + "wgt" + this.fileSign + key + this.fileSign, data);
        }
        else if (type.equals("data")) {
            // For non-wgt types only the map value under key itself is written and other entries
            // are ignored; without such a value the null content makes saveFile fail with bError
            // set, so 1 is returned.
            byte[] singleData = (byte[]) data.get(key);
            saveFile(fileRoot + "data" + this.fileSign + key, singleData);
        }
        else if (type.equals("temp")) {
            byte[] singleData = (byte[]) data.get(key);
            saveHiddenFile(fileRoot + "temp" + this.fileSign + key, singleData);
        }
        else {
            // checkType has admitted only five types, so this branch serves zip and json.
            byte[] singleData = (byte[]) data.get(key);
            saveFile(fileRoot + type + this.fileSign + key, singleData);
        }
        widgets.put(flag, this.flagDone);
        // 同步FAT数据
        updateFAT();
        if (this.bFull == true) {
            return 2;
        }
        else if (this.bError == true) {
            return 1;
        }
        else {
            // 正确执行,不做任何修改
            return 0;
        }
    }

    /**
     * 添加操作预处理
     * 
     * @param key
     *            key
     */
    private void addPre(String key) {
        // 查询是否存在此OID实体
        if (widgets.containsKey(key)) {
            // delete runs the full delProcess sequence, removing the old files and rewriting the
            // index, before the caller marks the key as in progress.
            delete(key);
            widgets.remove(key);
        }
    }

    /**
     * 添加操作预处理
     * 
     * @param key
     *            key
     * @param type
     *            type
     */
    private void addPre(String key, String type) {
        String flag = key + ":" + type;
        // 查询是否存在此OID实体
        if (widgets.containsKey(flag)) {
            // This removes type/key and the "key:type" entry through the typed delProcess.
            delete(key, type);
            widgets.remove(flag);
        }
    }

    /**
     * @param key
     *            key
     * @return 0成功，1删除失败，2空间不足，3实体不存在
     */
    private int delProcess(String key) {
        // Follows the same two-step sequence as add: mark "1", write the index, delete the files,
        // drop the entry, write the index again, so an interrupted delete is finished by checkout
        // at the next start.
        int eStacus = 0;
        if (widgets.containsKey(key)) {
            widgets.put(key, this.flagOperating);
            updateFAT();
            // root+key without a separator covers both layouts, a single file or a folder, because
            // delFileORDir recurses into folders.
            delFileORDir(fileRoot + key);
            widgets.remove(key);
            // 同步FAT数据
            updateFAT();
            // 结果处理
            if (this.bFull == true) {
                // delFileORDir clears bFull and bError when it succeeds, so after a successful
                // removal a 2 or 1 here comes from the final index write.
                eStacus = 2;
            }
            else if (this.bError == true) {
                eStacus = 1;
            }
            else {
                // 正确执行,不做任何修改
                eStacus = 0;
            }
        }
        else {
            // Nothing on disk or in the index is touched for an unknown key.
            eStacus = 3;
        }
        return eStacus;
    }

    /**
     * @param key
     *            key
     * @param type
     *            type
     * @return 0成功，1删除失败，2空间不足，3实体不存在
     */
    private int delProcess(String key, String type) {
        int eStacus = 0;
        String flag = key + ":" + type;
        if (widgets.containsKey(flag)) {
            widgets.put(flag, this.flagOperating);
            updateFAT();
            // For wgt this removes a folder, and for other types a single file.
            delFileORDir(fileRoot + type + this.fileSign + key);
            widgets.remove(flag);
            // 同步FAT数据
            updateFAT();
            if (this.bFull == true) {
                eStacus = 2;
            }
            else if (this.bError == true) {
                eStacus = 1;
            }
            else {
                // 正确执行,不做任何修改
                eStacus = 0;
            }
        }
        else {
            eStacus = 3;
        }
        return eStacus;
    }

    /**
     * 更新FAT数据
     */
    private void updateFAT() {
        // The whole index is rewritten each time; saveFile sets bFull or bError from this write,
        // which add and delete then read.
        byte[] fatData = fat2ByteArray();
        if (fatData != null) {
            saveFile(fileRoot + fatFileName, fatData);
        }
    }

    private void saveFileORDir(String filePath, Hashtable data) {
        // Each map entry is written to filePath<map key>. A map key may contain "/" to place its
        // file in subfolders.
        creatDIR(filePath);
        String fileName = null;
        Enumeration keys = data.keys();
        while (keys.hasMoreElements()) {
            fileName = (String) keys.nextElement();
            String preName = null;
            // 逐级创建文件所在的子目录
            int index = fileName.indexOf(this.fileSign, 1);
            while (index != -1) {
                preName = fileName.substring(0, index);
                creatDIR(filePath + preName + this.fileSign);
                index = fileName.indexOf(this.fileSign, index + 1);
            }
            byte[] fileData = (byte[]) data.get(fileName);
            saveFile(filePath + fileName, fileData);
        }
    }

    /**
     * 存储文件
     * 
     * @param fileName
     *            文件路径
     * @param content
     *            文件内容
     */
    private void saveFile(String fileName, byte[] content) {
        // An existing file is deleted, then a new one is created, checked for space and written;
        // bError is cleared only after a full write and set on any exception.
        FileConnection fConnection = null;
        OutputStream oStream = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            // An existing file stays when the new content would not fit in its place. On a
            // shortfall bFull is set and bError keeps its previous value.
            if (fConnection.exists()) {
                // The old file's size counts as free because it will be removed, so 100 bytes free
                // plus a 40-byte old file allows new content of up to 140 bytes.
                if (fConnection.availableSize() + fConnection.fileSize() < content.length) {
                    this.bFull = true;
                    return;
                }
                // 删除原来的文件
                fConnection.delete();
            }
            // 创建新文件: made before the space check, since MicroEmulator reports no free space
            // for a file that does not exist yet
            fConnection.create();
            // 添加过程中对空间的检测
            if (fConnection.availableSize() < content.length) {
                // The empty new file is removed again so a failed write leaves no zero-length
                // file.
                fConnection.delete();
                this.bFull = true;
                return;
            }
            oStream = fConnection.openOutputStream();
            // A null content throws here or earlier, which is caught and sets bError.
            oStream.write(content, 0, content.length);
            oStream.flush();
            // bFull is cleared at the start of each add and by delFileORDir.
            this.bError = false;
        } catch (Exception e) {
            this.bError = true;
        } finally {
            close(fConnection, oStream, null);
        }
    }

    /**
     * Follows the same steps as saveFile but marks the file hidden before writing; only the temp
     * type uses it.
     */
    private void saveHiddenFile(String fileName, byte[] content) {
        FileConnection fConnection = null;
        OutputStream oStream = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            if (fConnection.exists()) {
                if (fConnection.availableSize() + fConnection.fileSize() < content.length) {
                    this.bFull = true;
                    return;
                }
                // 删除原来的文件
                fConnection.delete();
            }
            // 创建新文件: made before the space check, since MicroEmulator reports no free space
            // for a file that does not exist yet
            fConnection.create();
            // 添加过程中对空间的检测
            if (fConnection.availableSize() < content.length) {
                fConnection.delete();
                this.bFull = true;
                return;
            }
            // The hidden attribute is set on the newly created file before any bytes are written.
            fConnection.setHidden(true);
            oStream = fConnection.openOutputStream();
            oStream.write(content, 0, content.length);
            oStream.flush();
            this.bError = false;
        } catch (Exception e) {
            this.bError = true;
        } finally {
            close(fConnection, oStream, null);
        }
    }

    /**
     * 删除文件或者文件夹
     * 
     * @param fileName
     *            文件或者文件夹路径
     * @return boolean true删除成功，false删除失败
     */
    public boolean delFileORDir(String fileName) throws SecurityException {
        // Children are deleted depth-first before their folder; a missing path still counts as
        // success and clears both flags.
        boolean flag = false;
        FileConnection fConnection = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            if (fConnection.exists()) {
                if (fConnection.isDirectory()) {
                    Enumeration filesList = fConnection.list();
                    // 删除文件夹下的文件
                    while (filesList.hasMoreElements()) {
                        delFileORDir("file://" + fConnection.getPath() + fConnection.getName() + (String)filesList.nextElement());
                    }
                }
                fConnection.delete();
            }
            flag = true;
            // delProcess relies on these flags being cleared here so that its status reflects only
            // later steps.
            this.bFull = false;
            this.bError = false;
        } catch (SecurityException e) {
            // SecurityException reaches the caller; every other failure only sets bError and
            // returns false.
            throw e;
        } catch (Exception e) {
            flag = false;
            this.bError = true;
        } finally {
            close(fConnection, null, null);
        }
        return flag;
    }

    /**
     * 判断文件是否存在
     * 
     * @param fileName
     *            文件名
     * @return true为文件存在,其他的都为不存在。
     */
    public boolean isExist(String fileName) throws SecurityException {
        // Any failure other than SecurityException reports false.
        boolean flag = false;
        FileConnection fConnection = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            flag = fConnection.exists();
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            flag = false;
        } finally {
            close(fConnection, null, null);
        }
        return flag;
    }

    /**
     * 关闭相关的文件连接和输入输出流
     * 
     * @param fc
     *            fc
     * @param out
     *            out
     * @param in
     *            in
     */
    private void close(FileConnection fc, OutputStream out, InputStream in) {
        // Output, input and connection are closed in that order, and each failure is printed and
        // skipped so the later ones still close.
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fc != null) {
            try {
                ((Connection) fc).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查类型参数是否正确
     * 
     * @param type
     *            类型参数
     */
    private final void checkType(String type) {
        // Only these five names are accepted, even though initFAT also creates xml and download
        // folders.
        if (!(type.equals("wgt") || type.equals("zip") || type.equals("data") || type.equals("json") || type.equals("temp"))) {
            throw new IllegalArgumentException("type parameter error!");
        }
    }

    /**
     * 获取指定类型的对象列表
     * 
     * @param type
     *            类型
     * @return 对象列表
     */
    public Vector list(String type) {
        // Returns the key parts of every "key:type" index entry with this type, leaving out keys
        // that begin with resId.
        checkType(type);
        String endOid = ":" + type;
        Vector result = new Vector();
        Enumeration eKey = widgets.keys();
        String key = null;
        while (eKey.hasMoreElements()) {
            key = (String) eKey.nextElement();
            if (key.endsWith(endOid)) {
                if (!key.startsWith(resId)) {
                    // The text before the first ":" is kept, so "abc:json" gives "abc".
                    result.addElement(key.substring(0, key.indexOf(":")));
                }
            }
        }
        return result;
    }

    /**
     * 格式化存储区
     */
    public void formatStorage() {
        // The in-memory index is emptied and the whole root, index file included, is deleted; the
        // static instance is then cleared, so getDefaultStorageHandler returns null from then on.
        this.widgets.clear();
        delFileORDir(fileRoot);
        instance = null;
    }

    /**
     * 判读是否存在指定的文件资源
     * 
     * @param key
     *            资源ID
     * @param type
     *            类型
     * @return true为有,否则为没有
     */
    public boolean isContainKey(String key, String type) {
        // This consults only the in-memory index and never touches the file system.
        checkType(type);
        return widgets.containsKey(key + ":" + type);
    }

    /**
     * 判断文件是否存在
     * 
     * @param key
     *            key
     * @param type
     *            type
     * @param subKey
     *            subKey
     * @return true
     */
    public boolean isContainsubKey(String key, String type, String subKey) {
        // Unlike isContainKey, this checks the file system, using the same paths as the typed get.
        checkType(type);
        String path = null;
        if (type.equals("wgt")) {
            path = fileRoot + type + this.fileSign + key + this.fileSign + subKey;
        }
        else {
            path = fileRoot + type + this.fileSign + key;
        }
        return isExist(path);
    }

    /**
     * 创建文件夹或者文件
     * 
     * @param fileName
     *            文件夹或者文件路径
     * @return true创建成功，false创建失败
     */
    public boolean createFolder(String fileName) throws SecurityException {
        // A path ending in "/" gets a folder if none exists; any other path is replaced by a new
        // empty file. True means no exception was raised.
        boolean result = false;
        FileConnection fConnection = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            if (fileName.endsWith("/")) {
                if (!fConnection.exists()) {
                    fConnection.mkdir();
                }
            }
            else {
                if (fConnection.exists()) {
                    fConnection.delete();
                }
                fConnection.create();
            }
            result = true;
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            result = false;
        } finally {
            close(fConnection, null, null);
        }
        return result;
    }

    /**
     * 删除文件或者文件夹
     * 
     * @param fileName
     *            文件或者文件夹路径
     * @return boolean true删除成功，false删除失败
     */
    public boolean delFileORDirectory(String fileName) {
        // Null or empty input returns true with nothing removed.
        if (fileName == null || "".equals(fileName)) {
            return true;
        }
        // Folders ending in "download/" are never deleted but are reported as deleted; met during
        // recursion, such a folder stays, so its parent's delete throws and false is returned.
        if (fileName.endsWith("download/")) {
            return true;
        }
        boolean flag = false;
        FileConnection fConnection = null;
        try {
            fConnection = (FileConnection) Connector.open(fileName);
            if (fConnection.exists()) {
                if (fConnection.isDirectory()) {
                    Enumeration filesList = fConnection.list();
                    // 删除文件夹下的文件
                    while (filesList.hasMoreElements()) {
                        delFileORDirectory("file://" + fConnection.getPath() + fConnection.getName() + (String)filesList.nextElement());
                    }
                }
                fConnection.delete();
                // Unlike delFileORDir, a missing path gives false here, and bError and bFull are
                // left untouched.
                flag = true;
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            flag = false;
        } finally {
            close(fConnection, null, null);
        }
        return flag;
    }

    /**
     * 获取文件夹下的所有文件列表
     * 
     * @param path
     *            指定的文件路径
     * @param fileList
     *            文件列表
     * @return Array 包含指定路径下的所有文件
     */
    public Array getFileList(String path, Array fileList) throws SecurityException {
        // Full URLs of files are appended to the given fileList while folders are searched
        // recursively; path must end in "/" because child names are appended to it directly.
        FileConnection fConnection = null;
        try {
            fConnection = (FileConnection) Connector.open(path);
            if (fConnection.exists()) {
                Enumeration dirList = fConnection.list();
                String fileName = null;
                while (dirList.hasMoreElements()) {
                    fileName = (String) dirList.nextElement();
                    fileName = path + fileName;
                    // list() returns folder names ending in "/", which is how folders are told
                    // apart from files.
                    if (fileName.endsWith("/")) {
                        // 如果该目录下还有子目录，则继续查找
                        getFileList(fileName, fileList);
                    }
                    else {
                        fileList.addElement(fileName);
                    }
                }
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            close(fConnection, null, null);
        }
        return fileList;
    }

    /**
     * 判断路径是否合法
     * 
     * @param path
     *            路径
     * @return boolean true:合法 ，false:不合法(未挂载)
     */
    public boolean getPath(String path) {
        // Only checks for a ":", so "E:/" passes and "root1/" fails; nothing is checked against a
        // mounted file system.
        int tag = path.indexOf(":");
        return tag > -1;
    }

    /**
     * 获取文件夹下的所有文件夹列表
     * 
     * @param path
     *            指定的文件路径
     * @return Vector 包含指定路径下的所有文件夹列表
     */
    public Vector getFolderList(String path) throws SecurityException {
        Vector fileList = new Vector();
        FileConnection fConnection = null;
        if (path != null) {
            try {
                if (path.length() <= 0) {
                    return fileList;
                }
                if (!path.startsWith("file:///")) {
                    path = "file:///" + path;
                }
                fConnection = (FileConnection) Connector.open(path);
                if (fConnection.exists()) {
                    Enumeration dirList = fConnection.list();
                    String fileName = null;
                    while (dirList.hasMoreElements()) {
                        fileName = (String) dirList.nextElement();
                        fileName = path + fileName;
                        if (fileName.endsWith("/")) {
                            fileList.addElement(fileName.substring(8));
                        }
                    }
                }
            } catch (SecurityException se) {
                throw se;
            } catch (Exception e) {
                // 异常屏蔽
            } finally {
                close(fConnection, null, null);
            }
        }
        return fileList;
    }

    /**
     * 获取指定路径下的总的空余空间
     * 
     * @param path
     *            指定路径
     * @return long 总的空余空间 SecurityException 安全异常
     */
    public long getFreeSize(String path) throws SecurityException {
        // -1 means the path does not exist or the query failed; a SecurityException goes to the
        // caller.
        long available = -1;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
            if (fc.exists()) {
                available = fc.availableSize();
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            close(fc, null, null);
        }
        return available;
    }

    // 获取存储路径
    public Vector getRoots() throws SecurityException {
        Vector list = new Vector();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String rootTemp = (String) roots.nextElement();
            // Roots must contain ":" and end in "/" to be listed.
            if (getPath(rootTemp) && rootTemp.endsWith("/")) {
                list.addElement(rootTemp);
            }
        }
        return list;
    }

    /**
     * 读取文件内容
     * 
     * @param path
     *            文件所在路径
     * @return byte[] 文件内容
     */
    public byte[] readFileArray(String path) throws SecurityException {
        // Null comes back for a missing path, a folder or any I/O failure; the buffer is sized
        // from fileSize.
        byte[] result = null;
        FileConnection fc = null;
        InputStream in = null;
        try {
            fc = (FileConnection) Connector.open(path);
            if (fc.exists() && !fc.isDirectory()) {
                in = fc.openInputStream();
                // 创建和文件一样大的缓存
                result = new byte[(int) fc.fileSize()];
                in.read(result);
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            close(fc, null, in);
        }
        return result;
    }

    /**
     * 获取FileConnection
     * 
     * @param path
     *            文件路径
     */
    public FileConnection getFileConnection(String path) throws SecurityException {
        // The connection is returned open and the caller must close it; null means opening it
        // failed with something other than SecurityException.
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        }
        return fc;
    }

    /**
     * 读取文件内容
     * 
     * @param fc
     *            文件连接
     * @return InputStream 输入流
     */
    public InputStream readFileStream(FileConnection fc) throws SecurityException {
        // The stream is opened on the caller's connection, and the caller closes both the stream
        // and the connection.
        InputStream is = null;
        try {
            if (fc.exists() && !fc.isDirectory()) {
                is = fc.openInputStream();
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        }
        return is;
    }

    /**
     * @param path
     *            文件存放的路径
     * @param data
     *            二进制类型的文件内容
     * @return 存入成功与否 ,true 表示成功,false 失败.
     */
    public boolean writeFile(String path, byte[] data) throws SecurityException {
        // Any existing file is replaced; on failure the partly written file is deleted and false
        // is returned.
        boolean result = false;
        OutputStream os = null;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
            if (fc.exists()) {
                // 删除原来的文件
                fc.delete();
            }
            // 创建新文件
            fc.create();
            // 开输出流
            os = fc.openOutputStream();
            os.write(data);
            // 清空缓存
            os.flush();
            result = true;
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // An IOException from this cleanup is ignored, so the result stays false.
            try {
                // 创建过程中发生异常，如空间不够等,删除已创建的文件
                if (fc != null && fc.exists()) {
                    fc.delete();
                }
            } catch (IOException ex) {
                // 异常屏蔽
            }
            result = false;
        } finally {
            // 关闭相关的输入输出流
            close(fc, os, null);
        }
        return result;
    }

    /**
     * @param path
     *            文件存放的路径
     * @param data
     *            二进制类型的文件内容
     * @return 存入成功与否 ,true 表示成功,false 失败.
     */
    public boolean writeFileFormEnd(String path, byte[] data) throws SecurityException {
        // Appends at the current file size, creating the file when missing; for a 200-byte file,
        // writing starts at offset 200. A failure returns false and leaves whatever was written.
        boolean result = false;
        OutputStream os = null;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
            long fileLong = 0;
            // 文件写到哪里？
            if (fc.exists()) {
                fileLong = fc.fileSize();
            }
            else {
                // 创建新文件
                fc.create();
            }
            // 从某一个位置写文件
            os = fc.openOutputStream(fileLong);
            os.write(data);
            // 清空缓存
            os.flush();
            result = true;
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            // 关闭相关的输入输出流
            close(fc, os, null);
        }
        return result;
    }

    /**
     * @param path
     *            文件存放的路径
     * @param data
     *            二进制类型的文件内容
     * @return 成功则返回写入的字节数，失败返回-1。
     */
    public int writeCommenFileFormEnd(String path, byte[] data) throws SecurityException {
        // Appends like writeFileFormEnd but returns data.length on success and -1 on failure.
        int result = -1;
        OutputStream os = null;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
            long fileLong = 0;
            // 文件写到哪里？
            if (fc.exists()) {
                fileLong = fc.fileSize();
            }
            else {
                // 创建新文件
                fc.create();
            }
            // 从某一个位置写文件
            os = fc.openOutputStream(fileLong);
            os.write(data);
            // 清空缓存
            os.flush();
            result = data.length;
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // 异常屏蔽
        } finally {
            // 关闭相关的输入输出流
            close(fc, os, null);
        }
        return result;
    }

    /**
     * 得到文件存放路径
     * 
     * @return String
     */
    public String getRoot() {
        // Null when no root could be found or created during construction.
        return fileRoot;
    }

    /**
     * 设置存放路径
     * 
     * @param fileRoot
     *            fileRoot
     */
    public void setRoot(String fileRoot) {
        // All later paths are built on the new root, but the loaded index is not re-read.
        this.fileRoot = fileRoot;
    }

    /**
     * 得到存储剩余空间
     * 
     * @return long
     */
    public long getAvailableSize() {
        // Free space is read through the "test" file that initFAT creates; -1 when that path is
        // missing.
        return getFreeSize(fileRoot + "test");
    }

    /**
     * 获取文件夹下的所有文件 列表
     * 
     * @param path
     *            指定的文件路径
     * @return Vector 包含指定路径下的所有文件夹列表(包括文件夹)
     */
    public Vector getFilesList(String path) throws SecurityException {
        Vector fileList = new Vector();
        FileConnection fConnection = null;
        if (path != null) {
            try {
                if (path.length() <= 0) {
                    return fileList;
                }
                if (!path.startsWith("file:///")) {
                    path = "file:///" + path;
                }
                fConnection = (FileConnection) Connector.open(path);
                if (fConnection.exists()) {
                    // 所有的文件
                    fileList.addElement("...");
                    Enumeration dirList = fConnection.list();
                    String fileName = null;
                    while (dirList.hasMoreElements()) {
                        fileName = path + (String) dirList.nextElement();
                        fileList.addElement(fileName.substring(8));
                    }
                }
            } catch (SecurityException se) {
                throw se;
            } catch (Exception e) {
                // 异常屏蔽
            } finally {
                close(fConnection, null, null);
            }
        }
        return fileList;
    }
}
