/*
 * Holds the user's stored settings and converts them to and from a byte record stored under one
 * key. serialize and deserialize must keep the same field order, because the record carries no
 * field names. The password is stored only when isRemNum is set; it is encrypted with a key made
 * from userId by get16String and decrypted on load. Loading also recomputes isNormalLang and, when
 * DataHandler.ua is blank, copies the stored shortUA into it.
 */
package com.huawei.ability.model;

import com.huawei.ability.config.DataHandler;
import com.huawei.ability.rms.Storable;
import com.huawei.ability.rms.StorageHandler;
import com.huawei.tools.AES;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BasicInfo implements Storable {

    public static final String EMPTYMOBILEMODELTYPE = "-1";

    public static final String SETMOBILEMODELTYPE = "0";

    public static final String UAMOBILEMODELTYPE = "1";

    public String terminalID = "";

    public String mobileName = "";

    public String shortUA = "";

    public String mobileModelType = EMPTYMOBILEMODELTYPE;

    public String operator = "";

    public int downTasks = 1;

    /**
     * Copied from DataHandler.language when the object is created, so later changes there do not
     * reach this field.
     */
    public String language = DataHandler.language;

    public String userId = "";

    public String downLoadPath = "";

    public boolean isNormalLang = true;

    public String password = "";

    public boolean isRemNum = false;

    /**
     * Record id in the store. It is 0 until assigned and is also written into the serialized
     * bytes.
     */
    public int sid = 0;

    private String key = "BasicInfo";

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Builds the fixed 16-character key used with AES: shorter strings are padded with 'a' and
     * longer ones are cut. For example, "user1" (5 characters) gains 11 'a's. A null source throws
     * NullPointerException.
     */
    public static String get16String(String source) {
        int len = source.length();
        String ss = source;

        if (len < 16) {
            StringBuffer sb = new StringBuffer(source);
            for (int i = 0; i < 16 - len; i++) {
                sb.append("a");
            }
            ss = sb.toString();
        } else if (len > 16) {
            ss = source.substring(0, 16);
        }
        return ss;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * Changes this object as a side effect: it recomputes isNormalLang and clears password when
     * isRemNum is false. Every String field written must be non-null, because writeUTF throws
     * NullPointerException on null.
     */
    @Override
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeUTF(operator);
        dos.writeInt(downTasks);
        dos.writeUTF(language);
        isNormalLang = !isSpecialLang(language);
        dos.writeUTF(userId);
        String encrypPassword = "";

        // Clearing the field first keeps any password, encrypted or not, out of the record unless
        // isRemNum is set.
        if(!isRemNum){
        	password = "";
        }
        
        // An empty password or userId is written as "" without encrypting.
        if (password != null && !"".equals(password) && userId != null
                && !"".equals(userId)) {
            try {
                encrypPassword = AES.encrypt(password, get16String(userId));

            } catch (Exception e) {
                // fall back to the unencrypted password
                encrypPassword = password;
            }
        }
        dos.writeUTF(encrypPassword);
        // sid follows the password here, and deserialize reads it from the same position before
        // decrypting.
        dos.writeInt(sid);
        dos.writeUTF(downLoadPath);
        dos.writeBoolean(isRemNum);
        dos.writeUTF(terminalID);
        dos.writeUTF(mobileName);
        dos.writeUTF(shortUA);
        dos.writeUTF(mobileModelType);

        // Closing the data stream flushes it before the bytes are copied out.
        dos.close();
        bos.close();

        return bos.toByteArray();
    }

    /**
     * Reads fields in exactly the order serialize writes them, so a short record throws
     * EOFException. Any failure, including one from AES.decrypt, propagates to the caller.
     */
    public static BasicInfo deserialize(byte[] record) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        DataInputStream dos = new DataInputStream(bis);
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.operator = dos.readUTF();
        basicInfo.downTasks = dos.readInt();
        basicInfo.language = dos.readUTF();
        basicInfo.isNormalLang = !basicInfo.isSpecialLang(basicInfo.language);
        basicInfo.userId = dos.readUTF();
        basicInfo.password = dos.readUTF();
        basicInfo.sid = dos.readInt();
        // Only a non-empty stored password is decrypted, with the same userId-derived key that
        // serialize used.
        if (basicInfo.password != null && !"".equals(basicInfo.password)) {
            basicInfo.password = AES.decrypt(basicInfo.password,
                    get16String(basicInfo.userId));
        }
        String tempPath = dos.readUTF();
        // A blank stored path leaves the default "".
        if(tempPath!=null&&!"".equals(tempPath.trim()))
        	basicInfo.downLoadPath = tempPath;
        basicInfo.isRemNum = dos.readBoolean();
        basicInfo.terminalID = dos.readUTF();
        basicInfo.mobileName = dos.readUTF();
        basicInfo.shortUA = dos.readUTF();
        // Fills the shared user agent only when it is null or blank, so a value already set there
        // is kept.
        if(DataHandler.ua==null||"".equals(DataHandler.ua.trim())){
        	DataHandler.ua=basicInfo.shortUA;
        }
        basicInfo.mobileModelType = dos.readUTF();

        dos.close();
        bis.close();
        return basicInfo;
    }



    /**
     * bi takes the sid of the first stored settings record (the store getKey() names) before
     * storing, so it replaces that record. Any exception, including a failed decrypt, returns
     * false.
     */
    public static boolean modifySetting(BasicInfo bi) {
        try {
            Vector settings = StorageHandler.load(bi.getKey());
            if (settings != null && !settings.isEmpty()) {
                byte[] rcds = (byte[]) settings.elementAt(0);
                BasicInfo temp = BasicInfo.deserialize(rcds);
                bi.sid = temp.sid;
            }
            StorageHandler.storeOrUpdate(bi);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * True only when lang equals DataHandler.langFa; a null lang gives false.
     */
    public boolean isSpecialLang(String lang) {

        if (DataHandler.langFa.equals(lang)) {
            return true;
        } else {
            return false;
        }
    }
}
