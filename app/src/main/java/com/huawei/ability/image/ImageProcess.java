/*
 * Static helpers for MIDP images: reading ARGB pixels, and resizing by two methods. forceScale,
 * reached through scale and scaleImage, shifts clipped draws; zoomImage uses a nearest-neighbour
 * pixel table. Other helpers build solid, gradient and round-cornered images, draw a scroll bar,
 * and open images from the file system. The methods share no state and each works only on its
 * arguments. loadImageFromFileSystem decodes only after checks on file size and free heap, calling
 * recoveryMem to ask for garbage collection between checks.
 */
package com.huawei.ability.image;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image操作类. 此处实现了 图片操作的一些通用方法，省去操作的难度
 */
public final class ImageProcess {
    /**
     * 私有默认构造器.
     */
    private ImageProcess() {
    }

    /**
     * 获得image rgb值.
     * 
     * @param img
     *            Image
     * @return 该图片的 rgb值
     */
    public static int[] getRGB(Image img) {
        // 获得图片rgb值
        int[] data = new int[img.getWidth() * img.getHeight()];
        // 作内存映射
        img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        // data holds width*height ARGB ints, row by row with scanlength equal to the width, so
        // pixel (x, y) is at index y*width+x.
        return data;
    }

    /**
     * 获得图片的x*y 长度的rgb值.
     * 
     * @param img
     *            Image
     * @param a
     *            透明度。0-255
     * @return 替换透明度后的rgb值
     */
    public static int[] getRectAry(Image img, int a) {
        int[] rect = new int[img.getWidth() * img.getHeight()];
        int[] data = getRGB(img);

        // 替换前8位 透明度
        for (int i = 0, size = rect.length; i < size; i++) {
            // a replaces each pixel's alpha byte, so a=128 turns 0xFF336699 into 0x80336699. a
            // must be 0-255, because higher bits are shifted out of the int.
            rect[i] = a << 24 | (data[i] & 0x00ffffff);
        }
        return rect;
    }

    /**
     * scaleImage.
     * 
     * @param img
     *            Image
     * @param width
     *            width
     * @return 放缩过的图片
     */
    public static Image scaleImage(Image img, int width) {
        Image image = img;
        // Only images wider than width shrink. A height of 0 makes scale derive it from the aspect
        // ratio, so 400x300 with width 200 becomes 200x150. Narrower images are returned
        // unchanged.
        if (img.getWidth() > width) {
            // 按照图片宽度等比例缩放size
            image = scale(img, width, 0, true);
        }
        return image;
    }

    /**
     * 强制缩放.
     * 
     * @param img
     *            img
     * @param saleWidth
     *            saleWidth
     * @param saleHeight
     *            saleHeight
     * @return Image img
     */
    public static Image forceScale(Image img, int saleWidth, int saleHeight) {

        if (img == null) {
            return null;
        }

        // Pre-process
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();

        // A matching size, or the non-positive target checked next, returns the input object
        // unchanged.
        if (imgWidth == saleWidth && imgHeight == saleHeight) {
            return img;
        }

        if (saleHeight <= 0 || saleWidth <= 0) {
            return img;
        }

        int tmp;

        // create necessary objects

        Image scaledImg;
        Graphics scaledImgG;

        // scaled in width

        scaledImg = Image.createImage(saleWidth, imgHeight);
        scaledImgG = scaledImg.getGraphics();
        for (int x = 0; x < saleWidth; x++) {
            scaledImgG.setClip(x, 0, 1, imgHeight);

            tmp = x * imgWidth / saleWidth;
            scaledImgG.drawImage(img, x - tmp, 0, Graphics.LEFT | Graphics.TOP);
        }

        // for the last pixel on the width to solve precision
        // problem

        scaledImgG.setClip(saleWidth - 1, 0, 1, imgHeight);

        // The formula above never reaches the source's last column: for 100 to 50, the last output
        // column gets source column 98. Drawing at saleWidth-imgWidth places column 99 at the last
        // output column.
        scaledImgG.drawImage(img, saleWidth - imgWidth, 0, Graphics.LEFT | Graphics.TOP);

        // The second pass does the same for rows, reading from the intermediate image. Both images
        // come from Image.createImage(w, h), which MIDP makes mutable and opaque, so the result
        // carries no transparency.
        img = Image.createImage(saleWidth, saleHeight);
        scaledImgG = img.getGraphics();
        for (int y = 0; y < saleHeight; y++) {

            // move our clipping region to a different row
            // for each iteration
            scaledImgG.setClip(0, y, saleWidth, 1);

            // now figure out how much to shift upwards
            tmp = y * imgHeight / saleHeight;
            scaledImgG.drawImage(scaledImg, 0, y - tmp, Graphics.LEFT | Graphics.TOP);

        }

        return img;
    }

    /**
     * 缩放图片.
     * 
     * @param img
     *            img
     * @param newW
     *            newW
     * @param newH
     *            newH
     * @param bestFit
     *            bestFit
     * @return 返回缩放后的图片
     */
    public static Image scale(Image img, int newW, int newH, boolean bestFit) {

        if (img == null) {
            return null;
        }

        int xSrc = img.getWidth();
        int ySrc = img.getHeight();

        // A zero-size source returns null before the ratio divisions below.
        if (xSrc == 0 || ySrc == 0) {
            return null;
        }
        // Pre-process
        if (xSrc < newW && ySrc < newH) {
            return img;
        }
        // A target of 0 is derived from the other side by the source ratio. With both at 0 the
        // result stays 0x0, and forceScale returns the image unchanged.
        if (newW == 0) {
            newW = xSrc * newH / ySrc;
        }
        if (newH == 0) {
            newH = ySrc * newW / xSrc;
        }

        // bestFit shrinks one side so the result fits inside newW x newH with the source ratio.
        // For 400x300 into 200x200, wAsPerRatio = 300*200/400 = 150 < 200, giving 200x150.
        // hAsPerRatio is the width that matches newH.
        if (bestFit) {
            int hAsPerRatio = (xSrc * newH) / ySrc;
            int wAsPerRatio = (ySrc * newW) / xSrc;
            if (hAsPerRatio < newW) {
                newW = hAsPerRatio;
            }
            else if (wAsPerRatio < newH) {
                newH = wAsPerRatio;
            }
        }

        return forceScale(img, newW, newH);

    }

    /**
     * 画滚动条数据.
     * 
     * @param g
     *            g
     * @param x
     *            x 坐标
     * @param y
     *            y 坐标
     * @param width
     *            width
     * @param height
     *            height
     * @param currentShowIndex
     *            当前显示第一个列表项的索引号
     * @param showItemCount
     *            当前可显示的行数
     * @param totalItemCount
     *            总行数
     */
    public static void drawScrollBar(Graphics g, int x, int y, int width, int height,
            int currentShowIndex, int showItemCount, int totalItemCount) {
        // Nothing is drawn for an empty list, for an index outside the list, or when every item
        // fits on screen.
        if (totalItemCount <= 0) {
            return;
        }
        if (currentShowIndex < 0 || currentShowIndex > totalItemCount - 1) {
            return;
        }
        if (showItemCount >= totalItemCount) {
            return;
        }
        // ===底色====
        g.setColor(0x00fbfbf9);
        g.fillRect(x, y, width, height);
        // =滑动条===
        g.setColor(0x00c6d6fd);
        int horizontalWidth = 0;
        // The thumb runs vertically within height, with length and offset scaled by the item
        // counts. For height 100, 7 items, 3 shown and index 4: length 300/7 = 42, top y + 400/7 =
        // y+57.
        horizontalWidth = (height * showItemCount) / totalItemCount;
        int horizontalX = 0;
        horizontalX = ((height * currentShowIndex) / totalItemCount) + y;

        // When the last item is visible, the thumb is stretched to the bottom so rounding leaves
        // no gap; in the example its length becomes 43.
        if (currentShowIndex + showItemCount == totalItemCount) {

            horizontalWidth = (y + height) - horizontalX;

        }
        g.fillRect(x, horizontalX, width, horizontalWidth);
    }

    /**
     * LOAD_IMG_FROMFILESYSTEM.
     * 
     * @param path
     *            path
     * @return imgPath
     */
    public static Image loadImageFromFileSystem(String path) {

        String imgPath = path;
        Image image = null;

        InputStream is = null;

        FileConnection fconn = null;
        try {
            // ///// 按照文件链接进行读取 ////////
            fconn = (FileConnection) Connector.open(imgPath, Connector.READ_WRITE);

            // 判断连接是否存在
            if (fconn.exists()) {

                boolean canRead = false;// 是否读取图片
                boolean const2M = false;

                // 判断剩余内存 先进行一次回收，再进行判断
                long freeMemory = Runtime.getRuntime().freeMemory();
                long fileSize = fconn.fileSize();
                // Loading expects free heap of about twice the file size. When heap is short,
                // recoveryMem requests a collection and blocks for about half a second before the
                // next check.
                if (freeMemory < fileSize * 2) { // 估算当前剩余内存是否可以进行此资源加载
                    // 如果不能进行此资源加载 调用相关内存回收机制，回收资源（延迟获得）
                    recoveryMem();
                }

                // 判断当前剩余内存是否大于等于此次加载资源的大小
                if (Runtime.getRuntime().freeMemory() >= fileSize) {
                    canRead = true;
                }

                // Files over 40,000 bytes are never decoded, whatever the free memory.
                const2M = (fileSize > 40 * 1000);
                if (const2M) {
                    canRead = false;
                }

                // The stream opens only when reading is allowed. The second memory check below
                // must also pass; if it does not, the stream is closed in finally without being
                // decoded.
                if (canRead) {
                    is = fconn.openInputStream();
                }

                // 判断剩余内存
                if (Runtime.getRuntime().freeMemory() < fconn.fileSize() * 2) { // 估算当前剩余内存是否可以进行此资源加载
                    // 如果不能进行此资源加载 调用相关内存回收机制，回收资源（延迟获得）
                    recoveryMem();
                }

                // 判断当前剩余内存是否大于等于此次加载资源（获得图片原始数据）的2倍
                final boolean doesNotMove = Runtime.getRuntime().freeMemory() >= fconn.fileSize() * 2;

                // 判断是否可以读取图片数据（原始数据）
                if (canRead && doesNotMove) {// 可以读取
                    /* 生成图片 */
                    image = Image.createImage(is);
                }
            }
        }
        catch (SecurityException sec) {
            sec.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed before its connection, and both are closed on every path,
            // including exceptions.
            if (is != null) {
                try {
                    is.close();
                }

                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fconn != null) {
                try {
                    fconn.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is null when the file is missing, too large, memory is short or an error
        // occurred.
        return image;
    }

    /**
     * 回收当前内存.
     */
    private static void recoveryMem() {
        // 回收内存的线程
        Thread t1 = new Thread() {
            public void run() {
                // 强制回收当前无效的内存
                System.gc();
            }
        };
        // System.gc runs on a new thread while the caller sleeps 500 ms. The caller does not join
        // that thread, so the sleep is the only wait and is spent on every call.
        t1.start();
        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * LOAD_IMG_FROMFILESYSTEM.
     * 
     * @param path
     *            path
     * @return 返回图片inputStream
     */
    public static InputStream loadImgFromFileSystem(String path) {
        String imgPath = path;
        FileConnection fconn = null;
        InputStream is = null;
        // The open stream is returned for the caller to read and close. It is null when the file
        // is missing or opening fails, and the connection itself is closed in finally.
        try {
            // ///// 按照文件链接进行读取 ////////
            fconn = (FileConnection) Connector.open(imgPath);

            // 判断连接是否存在
            if (fconn.exists()) {
                is = fconn.openInputStream();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fconn != null) {
                try {
                    fconn.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return is;
    }

    /**
     * 判断是否为GIF图片.
     * 
     * @param path
     *            path
     * @return 是否GIF图片
     */
    public static boolean isGifImg(String path) {
        // The extension is the text after the last dot; without a dot the whole path is compared.
        // Only "GIF" or "gif" match, so "Gif" returns false, and a null path throws.
        int pos = path.lastIndexOf('.');
        String a = path.substring(pos + 1, path.length());
        if (a.equals("GIF") || a.equals("gif")) {
            return true;
        }
        return false;
    }

    /**
     * zoomImage , 将原始图片，放大或缩小到指定大小的Image。
     * 如果新Image的相邻两行对应原图的同一行，那么直接复制上一行象素。
     * 
     * @param source
     *            需要放大的源图
     * @param newW
     *            新图的宽度
     * @param newH
     *            新Image的长度
     * @return 缩放后的Image
     */
    public static Image zoomImage(Image source, int newW, int newH) {
        // This uses the same nearest-neighbour tables as ImageManager.zoomImage, with the table
        // loops written inline. Each loop runs max(old, new)+1 times, counting down. There is no
        // null or same-size shortcut here, so a new image is always built.
        int w, h;
        w = source.getWidth();
        h = source.getHeight();

        int[] flag_w;
        int[] flag_h;
        flag_w = new int[newW];
        flag_h = new int[newH];

        int[] arr_new;
        int i, j;
        int j_h;
        int a2 = -1;
        int size_w = newW;
        int size_h = newH;
        int e_h = 0; // 控制循环的误差
        int m_h = 0; // 控制循环变量
        int n_h = 0; // 控制循环的误差

        // 垂直变量

        if (h > newH) {
            j_h = h;
        }
        else {
            j_h = newH;
        }
        i = 0;
        j = 0;
        for (m_h = j_h; m_h >= 0; m_h--) {

            flag_h[i] = j;

            e_h += h;
            if (e_h > j_h) {
                e_h -= j_h;
                j++;
            }

            n_h += newH;
            if (n_h > j_h) {
                n_h -= j_h;
                i++;
            }
        }
        int e_w = 0; // 控制循环的误差
        int n_w = 0; // 控制循环的误差

        // 水平变量
        if (w > newW) {
            j_h = w;
        }
        else {
            j_h = newW;
        }
        i = 0;
        j = 0;
        for (m_h = j_h; m_h >= 0; m_h--) {

            flag_w[i] = j;

            e_w += w;
            if (e_w > j_h) {
                e_w -= j_h;
                j++;
            }

            n_w += newW;
            if (n_w > j_h) {
                n_w -= j_h;
                i++;
            }
        }

        // 整个源图，放大到新Image的各个象素

        int a, Oh;
        int[] buffer_new;
        arr_new = new int[w];
        int[] aa = new int[size_w * size_h];
        int s2 = 0;
        // When an output row maps to the same source row as the one before, that output row is
        // copied and getRGB is skipped.
        imge: for (int i_h = 0; i_h < size_h; i_h++) {
            if (a2 != flag_h[i_h]) {
                Oh = flag_h[i_h];
            }
            else {
                System.arraycopy(aa, s2 - size_w, aa, s2, size_w);
                s2 += size_w;
                continue imge;
            }
            a2 = Oh;
            source.getRGB(arr_new, 0, w, 0, Oh, w, 1);

            for (int i_w = 0; i_w < size_w; i_w++) {
                a = flag_w[i_w];
                aa[s2 + i_w] = arr_new[a];
            }
            s2 += size_w;
        }
        buffer_new = aa;

        return Image.createRGBImage(buffer_new, newW, newH, true);
    }

    /**
     * 获取纯色的图片资源.
     * 
     * @param color
     *            填充的颜色值
     * @param opacity
     *            透明度 0-255
     * @param width
     *            图片的宽以像素的个数为单位
     * @param height
     *            图片的高以像素的个数为单位
     * @return Image 返回一个纯色的图片
     */
    public static Image getTransparentImage(int color, int opacity, int width, int height) {
        // opacity replaces the alpha of color: color 0x123456 with opacity 0x80 fills every pixel
        // with 0x80123456.
        int rgb = opacity << 24 | (color & 0x00ffffff);
        final int[] buffer = new int[width * height];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = rgb;
        }
        // processAlpha true keeps the opacity in the image. Under MIDP, a width or height of 0 or
        // less makes createRGBImage throw IllegalArgumentException.
        Image image = Image.createRGBImage(buffer, width, height, true);
        return image;
    }

    /**
     * 获取渐变图片.
     * 
     * @param w
     *            w
     * @param h
     *            h
     * @param color1
     *            起始渐变色
     * @param color2
     *            结束渐变色
     * @return Image
     */
    public static Image getShadeImage(int w, int h, int color1, int color2) {
        Image image = null;
        // 获得起始色与结束色的各通道值
        // the top byte is taken unsigned, in long, so that its difference and steps do not overflow
        long r1 = color1 & 0xff000000L;
        long r2 = color2 & 0xff000000L;
        // r1 and r2 hold the top byte, a the next, b the third and d the low byte. Each value
        // stays in its own bit position, so differences and steps need no shifting.
        int a1 = color1 & 0x00ff0000;
        int a2 = color2 & 0x00ff0000;
        int b1 = color1 & 0x0000ff00;
        int b2 = color2 & 0x0000ff00;
        int d1 = color1 & 0x000000ff;
        int d2 = color2 & 0x000000ff;

        image = Image.createImage(w, h);// 创建图片
        // 获取要渐变的图片的Graphics
        Graphics gr = image.getGraphics();
        int pixelData[] = new int[w * h]; // 先存储所有像素,计算好以后再全部画上
        // 计算各通道色彩变化量
        long tmpR;
        int tmpA, tmpB, tmpD;
        if (r1 >= r2) {
            tmpR = r1 - r2;
        }
        else {
            tmpR = r2 - r1;
        }
        if (a1 >= a2) {
            tmpA = a1 - a2;
        }
        else {
            tmpA = a2 - a1;
        }
        if (b1 >= b2) {
            tmpB = b1 - b2;
        }
        else {
            tmpB = b2 - b1;
        }
        if (d1 >= d2) {
            tmpD = d1 - d2;
        }
        else {
            tmpD = d2 - d1;
        }
        // 创建渐变色：
        for (int k = 0; k < h; k++) {
            // 根据h循环一次的变化量

            int r3 = (int) (r1 > r2 ? r1 - tmpR * k / h : r1 + tmpR * k / h);
            // Row k moves each channel from color1 toward color2 by diff*k/h and masks it to its
            // byte. The last row, k=h-1, stops one step short of color2: a low byte going from 0
            // to 255 over h=4 gives 0, 63, 127, 191.
            r3 = r3 & 0xff000000;
            // tmpA reaches 0xff0000, so tmpA*k would exceed the int range once k passes 128; the
            // product is taken in long.
            int a3 = a1 > a2 ? a1 - (int) ((long) tmpA * k / h) : a1 + (int) ((long) tmpA * k / h);
            a3 = a3 & 0x00ff0000;
            int b3 = b1 > b2 ? b1 - tmpB * k / h : b1 + tmpB * k / h;
            b3 = b3 & 0x0000ff00;
            int d3 = d1 > d2 ? d1 - tmpD * k / h : tmpD * k / h + d1;
            d3 = d3 & 0x000000ff;

            int color3 = r3 | a3 | b3 | d3;

            for (int m = 0; m < w; m++) {
                pixelData[k * w + m] = color3; // 绘制出每一行的点
            }
        }
        // Every row is stored in pixelData and then drawn in one drawRGB call. The target is a
        // mutable image, which MIDP creates white, so partly transparent colors are blended onto
        // white.
        gr.drawRGB(pixelData, 0, w, 0, 0, w, h, true);
        return image;
    }

    /**
     * getArcImage 将图片四角切平滑.
     * 
     * @param image
     *            image
     * @param width
     *            width
     * @param height
     *            height
     * @return Image
     */
    public static Image getArcImage(Image image, int width, int height) {
        // 原图像宽高
        int xSrc = image.getWidth();
        int ySrc = image.getHeight();
        // The source is copied into a mutable image, which MIDP keeps opaque, so transparent
        // source pixels end up over white.
        Image image_new = Image.createImage(xSrc, ySrc);
        Graphics g = image_new.getGraphics();
        g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
        // 设定切平滑的弧度
        int arcW = width; // 水平直径
        int arcH = height; // 垂直直径
        // Green marks the area to cut away. Every pixel read back as exactly 0xff00ff00 becomes
        // transparent below, including any the source already had.
        g.setColor(0x0000ff00); // 该颜色作底色
        int largest = arcW > arcH ? arcW : arcH;
        // Each step draws three outlines pushed outward by i with growing arcs. Their straight
        // edges fall outside the image, so only the arcs reach into the corners and fill the space
        // outside the rounded contour.
        for (int i = 0; i < largest; i++) {
            g.drawRoundRect(0 - i, 0 - i, xSrc + (i << 1), ySrc + (i << 1), arcW + i, arcH + i);
            g.drawRoundRect(0, 0 - i, xSrc, ySrc + (i << 1), arcW, arcH + i);
            g.drawRoundRect(0 - i, 0, xSrc + (i << 1), ySrc, arcW + i, arcH);
        }
        int data[] = new int[xSrc * ySrc];
        image_new.getRGB(data, 0, xSrc, 0, 0, xSrc, ySrc);
        // Comparing hex strings amounts to comparing the int values exactly. Scanning runs left to
        // right, so data[i-1] has already been rewritten when pixel i is tested.
        for (int i = 0; i < data.length; i++) {
            // 底色象素直接处理为透明
            if (!Integer.toHexString(data[i]).equals(Integer.toHexString(0xff00ff00))) {
                // 非底色象素：仅当左侧已处理为透明且右侧为底色时才处理
                if (i <= 0 || !Integer.toHexString(data[i - 1]).equals(Integer.toHexString(0x00FFFFFF))) {
                    continue;
                }
                if ((i + 1 >= data.length)
                        || !Integer.toHexString(data[i + 1]).equals(Integer.toHexString(0xff00ff00))) {
                    continue;
                }
            }
            data[i] = 0x00ffffff;
        }
        // The result keeps alpha; only the local variable is reassigned, not the caller's image.
        image = Image.createRGBImage(data, xSrc, ySrc, true);
        return image;
    }

}
