/*
 * Checks ImageManager's network fetch and picture cache, and ImageProcess's scaling, transparency
 * and gradient helpers, on PNGs drawn with java.awt. The first getImage call for a URL returns
 * null and reports the download to the HttpListener under its tag. Once the file sits in the
 * client picture folder, a second call returns the image without another request to the server.
 */
package com.huawei.ability.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;
import com.huawei.ability.LocalServer;
import com.huawei.ability.filemanager.ClientFileManager;
import com.huawei.ability.net.HttpListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageTest
{
    /**
     * Draws a PNG of the given size with its top-left pixel green, so the decoded image has known
     * dimensions.
     */
    private static byte[] png(int width, int height) throws Exception
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x00ff00);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void aNetworkPictureIsFetchedOnceThenTakenFromTheCache() throws Exception
    {
        File root = J2me.root();
        // ClientFileManager.getInstance sets dirPicture to E:/IDMAPPS/picture/, the folder the
        // cache file is looked for in below.
        ClientFileManager.getInstance();
        final byte[] picture = png(40, 20);
        LocalServer server = new LocalServer();
        server.serve("/", exchange -> LocalServer.answer(exchange, 200, "image/png", picture));
        final List<String> heard = new ArrayList<String>();
        HttpListener listener = new HttpListener()
        {
            public void onFinish(Object invoker, byte[] data, int length)
            {
                heard.add(invoker + " " + length);
            }

            public void onProgress(Object invoker, int progress)
            {
            }

            public void onError(Object invoker, int code, String message)
            {
                heard.add(invoker + " error " + code);
            }
        };
        try
        {
            String url = server.url("/covers/bow.png");
            // No cached copy exists yet, so nothing comes back at once; the download is reported
            // to the listener under the "cover" tag.
            assertNull(ImageManager.getImage(url, null, listener, "cover"));
            for (int i = 0; i < 300 && heard.isEmpty(); i++)
            {
                Thread.sleep(10);
            }
            assertEquals("[cover " + picture.length + "]", heard.toString());
            File cached = new File(root, "E:/IDMAPPS/picture/" + ImageManager.filtSpecialChar(url.substring(7)));
            for (int i = 0; i < 300 && !cached.exists(); i++)
            {
                Thread.sleep(10);
            }
            // Waits a little past the file's appearance before the second lookup reads it.
            Thread.sleep(100);
            Image image = ImageManager.getImage(url, null, listener, "again");
            assertNotNull(image);
            assertEquals(40, image.getWidth());
            // The server saw only the first request, so the second image came from the cache.
            assertEquals(1, server.requests.size());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void picturesAreScaledAndMade() throws Exception
    {
        J2me.root();
        byte[] bytes = png(40, 20);
        Image image = Image.createImage(bytes, 0, bytes.length);
        Image half = ImageProcess.scale(image, 20, 10, false);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getHeight());
        Image bigger = ImageManager.zoomImage(image, 80, 40);
        assertEquals(80, bigger.getWidth());
        Image glass = ImageProcess.getTransparentImage(0xff0000, 50, 4, 4);
        int[] pixels = ImageProcess.getRGB(glass);
        assertEquals(16, pixels.length);
        assertEquals(0xff0000, pixels[0] & 0xffffff);
        // An alpha below 0xff shows that the 50 passed in made the pixel partly transparent.
        assertTrue((pixels[0] >>> 24) < 0xff);
        int[] shade = ImageProcess.getRGB(ImageProcess.getShadeImage(1, 240, 0xff000000, 0xffff0000));
        // With one pixel per row, index 150 is row 150. The red expected there is 255 * 150 / 240
        // = 159 after integer division, a straight blend from black to red.
        assertEquals(255 * 150 / 240, (shade[150] >> 16) & 0xff);
    }
}
