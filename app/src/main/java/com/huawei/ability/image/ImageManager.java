/*
 * Loads images either as PNG resources bundled under /images/ or from the network through a local
 * file cache. For a remote image, the cache file in ClientFileManager.dirPicture is read first. On
 * a miss, the placeholder named by defaultName is returned at once and an HttpTask is queued on
 * the picture pool. Its NetworkPicSaveManager passes the response to the caller's listener and
 * writes the bytes under the same sanitized name, so a later call hits the cache. Two static
 * scalers shrink or resize pixels by nearest neighbour, using index tables built by accountTab.
 */
package com.huawei.ability.image;

import com.huawei.ability.filemanager.ClientFileManager;
import com.huawei.ability.net.HttpListener;
import com.huawei.ability.net.HttpPoolManager;
import com.huawei.ability.net.HttpTask;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageManager {
    /**
     * 默认的加载图片路径目录
     */
    private static final String LOCAL_IMG_DIR = "/images/";

    /**
     * 获取jar包内的图片资源
     * 
     * @param picFileName
     *            picFileName
     * @return Image
     */
    public static Image getImage(String picFileName) {
        Image tempPic = null;
        // The name is given without extension, so "icon" loads /images/icon.png. A missing
        // resource raises IOException, which is caught here, so the method returns null.
        try {
            // 获取本地图片路径
            tempPic = Image.createImage(LOCAL_IMG_DIR + picFileName + ".png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return tempPic;
    }

    /**
     * getImage
     * 
     * @param url
     *            URL
     * @param defaultName
     *            defaultName
     * @param httpListener
     *            httpListener
     * @param tag
     *            Object tag
     * @return Image
     */
    public static Image getImage(String url, String defaultName, HttpListener httpListener, Object tag) {

        // A URL of 7 characters or fewer holds nothing beyond the prefix that substring(7) strips
        // below, so the placeholder is returned and nothing is downloaded.
        if (url == null || "".equals(url) || url.length() <= 7) {
            return ImageManager.getImage(defaultName);
        }

        Image tempPic = null;

        String fileName = filtSpecialChar(url.substring(7));

        // The cache is read only when a picture directory is set. A zero-length or undecodable
        // file leaves tempPic null and falls through to a new download.
        if (ClientFileManager.dirPicture != null && !"".equals(ClientFileManager.dirPicture)) {
            byte[] fileByte = ClientFileManager.getInstance().getFileData(
                    ClientFileManager.dirPicture + fileName);
            if (fileByte != null) {
                try {
                    if (fileByte.length > 0) {
                        tempPic = Image.createImage(fileByte, 0, fileByte.length);
                    }
                }
                catch (Exception e) {
                    tempPic = null;
                }

            }
        }
        // 如果本数据缓存有就直接返回
        if (tempPic != null) {
            return tempPic;
        }

        // 本地无图片
        NetworkPicSaveManager httpsl = new NetworkPicSaveManager(httpListener, fileName,
                ClientFileManager.dirPicture);
        // The real image reaches the caller only through httpListener when the download finishes;
        // this call always returns the placeholder.
        HttpTask task = new HttpTask(url, httpsl, null, tag);
        // 他为请求图片
        HttpPoolManager.getIntance().addPicturePool(task);
        // 如果无图片就返回的加载图片
        return ImageManager.getImage(defaultName);

    }

    /**
     * 执行一次请求的结果
     * 
     * @param url
     *            URL
     * @param defaultName
     *            defaultName
     * @param httpListener
     *            httpListener
     * @param tag
     *            Object tag
     * @return Image
     */
    public static Image getOnceImage(String url, String defaultName, HttpListener httpListener, Object tag) {

        // Unlike getImage, there is no cache lookup and no save: the caller's listener receives
        // the response directly, and every call queues a new download.
        if (url == null || "".equals(url) || url.length() <= 7) {
            return ImageManager.getImage(defaultName);
        }

        HttpTask task = new HttpTask(url, httpListener, null, tag);
        // 他为请求图片
        HttpPoolManager.getIntance().addPicturePool(task);
        // 如果无图片就返回的加载图片
        return ImageManager.getImage(defaultName);

    }

    /**
     * 将包括 特定字符串转换为 ~
     * 
     * @param url
     *            url
     * @return string
     */
    public static String filtSpecialChar(String url) {

        int httpCount = url.indexOf("http:");

        if (httpCount >= 0) {
            url = url.substring(httpCount + 7, url.length());
        }

        // The string is processed as bytes in the default encoding. Every replaced character is
        // single-byte ASCII, so the other bytes round-trip unchanged.
        byte[] urlCode = url.getBytes();
        for (int i = 0, size = urlCode.length; i < size; i++) {
            if (urlCode[i] == '\\' || urlCode[i] == '/' || urlCode[i] == '<' || urlCode[i] == '>'
                    || urlCode[i] == ':') {
                urlCode[i] = '~';
            }
            else if (urlCode[i] == '*' || urlCode[i] == '?' || urlCode[i] == '|' || urlCode[i] == '%') {
                urlCode[i] = '~';
            }
        }

        return new String(urlCode);

    }

    /**
     * zoomOutImageSize
     * 
     * @param srcImage
     *            srcImage
     * @param outWidth
     *            outWidth
     * @param outHeight
     *            outHeight
     * @return Image
     */
    public static Image zoomOutImageSize(Image srcImage, int outWidth, int outHeight) {

        Image tmpImage = null;
        int sourceWidth = srcImage.getWidth();
        int sourceHeight = srcImage.getHeight();

        // Each dimension over its limit shrinks on its own, so the aspect ratio is not kept:
        // 200x100 with limits 150x150 goes to zoomImage(150, 100). An image within both limits is
        // returned as is.
        if (sourceHeight > outHeight && sourceWidth > outWidth) {
            tmpImage = zoomImage(srcImage, outWidth, outHeight);
        }
        else if (sourceHeight > outHeight) {
            tmpImage = zoomImage(srcImage, sourceWidth, outHeight);
        }
        else if (sourceWidth > outWidth) {
            tmpImage = zoomImage(srcImage, outWidth, sourceHeight);
        }
        else {
            tmpImage = srcImage;
        }

        return tmpImage;

    }

    /**
     * zoomImage
     * 
     * @param srcImage
     *            srcImage
     * @param newW
     *            newW
     * @param newH
     *            newH
     * @return 缩放后的Image
     */
    public static Image zoomImage(Image srcImage, int newW, int newH) {
        if (srcImage == null) {
            return null;
        }
        int W = srcImage.getWidth();
        int H = srcImage.getHeight();
        // A matching size returns the source object itself, not a copy.
        if (W == newW && H == newH) {
            return srcImage;
        }
        int size_w = newW;
        int size_h = newH;

        short flag_h[] = new short[0];
        int[] rowTab = new int[size_h]; // 保存象素对应表
        int[] colTab = new int[size_w]; // 保存象素对应表
        // rowTab[k] and colTab[k] give the source row and column sampled for output row and column
        // k.
        accountTab(H, size_h, rowTab);
        accountTab(W, size_w, colTab);

        int[] aa = new int[size_w * size_h];
        int a2 = -1;
        // A single source row buffer is used. a2 remembers the last source row read, so when
        // enlarging repeats a row, the previous output row is copied instead of calling getRGB
        // again.
        int[] arr_new = new int[W];
        int s2 = 0;
        for (int i_h = 0; i_h < size_h; i_h++) {
            if (a2 == rowTab[i_h]) {
                // 与上一行对应原图同一行，直接复制上一行
                System.arraycopy(aa, s2 - size_w, aa, s2, size_w);
                s2 += size_w;
            }
            else {
                srcImage.getRGB(arr_new, 0, W, 0, rowTab[i_h], W, 1);
                for (int i_w = 0; i_w < size_w; i_w++) {
                    aa[s2 + i_w] = arr_new[colTab[i_w]];
                }
                s2 += size_w;
            }
            a2 = rowTab[i_h];
        }
        // processAlpha true keeps the source's transparency in the result.
        return Image.createRGBImage(aa, size_w, size_h, true);
    }

    /**
     * 按Bresenham算法计算新象素到原象素的对应表.
     * 
     * @param srcSize
     *            原尺寸
     * @param newSize
     *            新尺寸
     * @param table
     *            对应表
     */
    private static void accountTab(int srcSize, int newSize, int[] table) {
        int j_h; // 控制循环结束变量
        // The loop runs max(src, new)+1 times. e_h advances the source index j and n_h advances
        // the slot index i each time they pass j_h, and each slot keeps the last j written before
        // i moves on. Shrinking 4 to 2 gives [1,3]; enlarging 2 to 4 gives [0,0,1,1].
        if (srcSize > newSize) {
            j_h = srcSize;
        }
        else {
            j_h = newSize;
        }
        int i = 0;
        int j = 0;
        int e_h = 0; // 控制循环的误差
        int n_h = 0; // 控制循环的误差
        for (int m_h = 0; m_h <= j_h; m_h++) {
            table[i] = j;

            e_h += srcSize;
            n_h += newSize;
            if (e_h > j_h) {
                e_h -= j_h;
                j++;
            }
            if (n_h > j_h) {
                n_h -= j_h;
                i++;
            }
        }
    }
}
