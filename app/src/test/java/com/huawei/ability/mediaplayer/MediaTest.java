package com.huawei.ability.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class MediaTest
{
    /** An ID3v2.3 tag of these frames (id, body), followed by padding bytes. */
    private static byte[] tag(int padding, Object... frames) throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i += 2)
        {
            byte[] value = (byte[]) frames[i + 1];
            body.write(((String) frames[i]).getBytes("ASCII"));
            body.write(new byte[] { 0, 0, (byte) (value.length >> 8), (byte) value.length, 0, 0 });
            body.write(value);
        }
        body.write(new byte[padding]);
        int size = body.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f) });
        tag.write(body.toByteArray());
        tag.write(new byte[] { (byte) 0xff, (byte) 0xfb });
        return tag.toByteArray();
    }

    private static byte[] text(int encoding, byte[] text)
    {
        byte[] out = new byte[text.length + 1];
        out[0] = (byte) encoding;
        System.arraycopy(text, 0, out, 1, text.length);
        return out;
    }

    @Test
    public void theTagFramesAreReadUpToTheLastOne() throws Exception
    {
        for (int padding : new int[] { 0, 5, 10 })
        {
            ID3V2 id3 = new ID3V2();
            assertTrue(id3.disposeMP3(new ByteArrayInputStream(tag(padding,
                    "TIT2", text(0, "\u5f13\u7bad".getBytes("GB2312")),
                    "TPE1", text(3, "Robin \u00e9".getBytes("UTF-8")),
                    "APIC", new byte[40],
                    "TALB", text(0, "Sherwood".getBytes("ASCII")),
                    "COMM", text(0, "engnote\u0000Nice bow".getBytes("ASCII"))))));
            assertEquals("Nice bow", id3.getTagText(ID3V2.COMM));
            assertEquals("\u5f13\u7bad", id3.getTagText(ID3V2.TIT2));
            assertEquals("Robin \u00e9", id3.getTagText(ID3V2.TPE1));
            assertEquals("padding " + padding, "Sherwood", id3.getTagText(ID3V2.TALB));
            assertNull(id3.getTagBytes(ID3V2.APIC));
        }
        assertEquals(false, new ID3V2().disposeMP3(new ByteArrayInputStream("RIFF....WAVE".getBytes())));
    }

    private static final class Heard implements MediaPlayerListener
    {
        final List<String> events = new ArrayList<String>();

        public synchronized void onError(String message, int kind)
        {
            events.add("error " + message + " " + kind);
        }

        public synchronized void onStartSucess()
        {
            events.add("started");
        }

        public void onSetMediaTime(long mediaTimeUs)
        {
        }

        public synchronized void onPlayerEnd(boolean isPrepared)
        {
            events.add("end");
        }

        public synchronized void onPause()
        {
            events.add("pause");
        }

        public void onBufferStart()
        {
        }

        public void onProgressUpdated()
        {
        }

        public synchronized void onDeviceAvailable()
        {
            events.add("device available");
        }

        public synchronized void onDeviceUnavailable()
        {
            events.add("device unavailable");
        }
    }

    private static void waitFor(Heard heard, int events) throws InterruptedException
    {
        for (int i = 0; i < 300 && heard.events.size() < events; i++)
        {
            Thread.sleep(10);
        }
    }

    @Test
    public void playbackWithoutAPathOrAPlayerReportsTheError() throws Exception
    {
        J2me.root();
        Heard noPath = new Heard();
        new MediaPlayer((String) null, noPath, 0).initAndStart();
        waitFor(noPath, 1);
        assertEquals("[error Local Path is Null 0]", noPath.events.toString());

        Heard byLocator = new Heard();
        new MediaPlayer("file:///E:/song.mp3", byLocator, 0).initAndStart();
        waitFor(byLocator, 1);
        assertEquals("[error create player failed! 0]", byLocator.events.toString());

        Heard device = new Heard();
        MediaPlayer player = new MediaPlayer("file:///E:/song.mp3", device, 0);
        player.playerUpdate(null, PlayerListener.DEVICE_UNAVAILABLE, null);
        assertTrue(player.isDeviceUnavailabled());
        player.playerUpdate(null, PlayerListener.DEVICE_AVAILABLE, null);
        assertEquals("[device unavailable, device available]", device.events.toString());

    }

    @Test
    public void mediaUrlsAreSplitAndTheirTypesGuessed() throws Exception
    {
        assertArrayEquals(new String[] { "http", "media.example", "8080", "/songs", "arrow.mp3", "intro" },
                MediaTool.splitURL("http://media.example:8080/songs/arrow.mp3#intro"));
        assertArrayEquals(new String[] { "file", "", "", "/E:/music", "song.mp3", "" },
                MediaTool.splitURL("file:///E:/music/song.mp3"));
        MediaTool.getSupportedTypes();
        assertTrue(MediaTool.isSupportedMediaType("mp3"));
        assertEquals(false, MediaTool.isSupportedMediaType("wma"));
        assertEquals("audio/mpeg", new MediaTool().guessContentType("http://media.example/arrow.mp3"));
    }
}
