package com.huawei.ability.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;
import com.huawei.ability.config.DataHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class FileManagerTest
{
    private File root;
    /**
     * Filled by the listener callbacks from FileIOThread runs; JUnit makes a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception
    {
        root = J2me.root();
    }

    @Test
    public void theClientFolderIsMadeOnTheDriveWithALetter() throws Exception
    {
        ClientFileManager client = ClientFileManager.getInstance();
        assertEquals("file:///E:/IDMAPPS/", client.clientList);
        assertEquals("file:///E:/IDMAPPS/picture/", ClientFileManager.dirPicture);
        assertEquals("E:/IDMAPPS/download/", DataHandler.basicInfo.downLoadPath);
        Files.write(new File(root, "E:/IDMAPPS/note.txt").toPath(), "hello".getBytes());
        assertArrayEquals("hello".getBytes(), client.getFileData("file:///E:/IDMAPPS/note.txt"));
    }

    @Test
    public void filesAreMadeFoundRenamedSearchedAndDeleted() throws Exception
    {
        FileBrowserManager.makeDir("file:///E:/music/new/");
        assertTrue(new File(root, "E:/music/new").isDirectory());
        for (String name : new String[] { "a.mp3", "b.amr", "c.txt", "new/d.wav", "new/e.3gp" })
        {
            new FileOutputStream(new File(root, "E:/music/" + name)).close();
        }
        assertTrue(FileBrowserManager.isFileExist("file:///E:/music/a.mp3"));
        assertFalse(FileBrowserManager.isFileExist("file:///E:/music/z.mp3"));
        Vector audio = FileBrowserManager.searchByDir("file:///E:/music/", FileBrowserManager.FILE_AUDIO);
        assertEquals(3, audio.size());
        assertTrue(audio.toString(), audio.contains("E:/music/b.amr") && audio.contains("E:/music/new/d.wav"));
        assertEquals("[E:/music/new/e.3gp]", FileBrowserManager.searchByDir("file:///E:/music/", FileBrowserManager.FILE_VIDEO).toString());

        // renameFile takes the new bare name rather than a URL, and the file stays in the same
        // folder.
        assertTrue(FileBrowserManager.renameFile("file:///E:/music/c.txt", "lyrics.txt"));
        assertTrue(new File(root, "E:/music/lyrics.txt").exists());
        assertTrue(FileBrowserManager.deleteFile("file:///E:/music/lyrics.txt"));
        assertFalse(new File(root, "E:/music/lyrics.txt").exists());
        assertTrue(FileBrowserManager.isHaveFreeMemory("file:///E:/music/", 1024));
        // A request for Long.MAX_VALUE / 2 bytes is larger than any free space, so the check has
        // to fail.
        assertFalse(FileBrowserManager.isHaveFreeMemory("file:///E:/music/", Long.MAX_VALUE / 2));
    }

    private final FileIOListener listener = new FileIOListener()
    {
        public void readFile(String content, boolean success)
        {
            heard.add("read " + content + " " + success);
        }

        public void result(boolean success)
        {
            heard.add("result " + success);
        }

        public void readByteFile(byte[] data, boolean success)
        {
            heard.add("bytes " + data.length + " " + success);
        }

        public void searchFile(Vector names, boolean success)
        {
            heard.add("search " + names.size() + " " + success);
        }
    };

    /**
     * Starts the thread and waits up to five seconds for it, so the runs happen one after another
     * and their callbacks land in heard in call order.
     */
    private void run(FileIOThread thread) throws InterruptedException
    {
        thread.start();
        thread.join(5000);
    }

    @Test
    public void fileWorkRunsOnItsOwnThreadAndTellsTheListener() throws Exception
    {
        run(new FileIOThread("file:///E:/notes/", "n.txt", "bow and arrow", FileIOThread.STATE_WRITE_FILE, listener));
        run(new FileIOThread("file:///E:/notes/n.txt", FileIOThread.STATE_READ_FILE, listener));
        run(new FileIOThread("file:///E:/notes/", "b.bin", new byte[] { 1, 2, 3 }, FileIOThread.STATE_WRITE_BYTE_FILE, listener));
        run(new FileIOThread("file:///E:/notes/b.bin", FileIOThread.STATE_READ_BYTE_FILE, listener));
        run(new FileIOThread("file:///E:/notes/", FileIOThread.STATE_SEARCH_FILE, listener));
        run(new FileIOThread("file:///E:/notes/", "n.txt", FileIOThread.STATE_DELETE_FILE, listener));
        // Six runs give six callbacks. The text write, the byte write and the delete each report
        // result true. The text read returns the written words, the byte read returns 3 bytes, and
        // the search finds n.txt and b.bin, giving a size of 2.
        assertEquals("[result true, read bow and arrow true, result true, bytes 3 true, search 2 true, result true]",
                heard.toString());
        assertFalse(new File(root, "E:/notes/n.txt").exists());
    }

    @Test
    public void theBufferMonitorTellsHowMuchOfTheFileIsThere() throws Exception
    {
        File growing = new File(root, "E:/stream.mp3");
        // Half of the 102400 bytes set as totalFilesize is present at first, so the first report
        // is 51200 * 100 / 102400 = 50.
        Files.write(growing.toPath(), new byte[51200]);
        FileBufferThread.totalFilesize = 102400;
        final List<Integer> percents = new ArrayList<Integer>();
        FileBufferThread monitor = new FileBufferThread("file:///E:/stream.mp3", percent -> percents.add(percent), true);
        monitor.start();
        for (int i = 0; i < 300 && percents.isEmpty(); i++)
        {
            Thread.sleep(10);
        }
        // Writes the full size so that the monitor's next report differs from the first; the test
        // expects that report to be 1000.
        Files.write(growing.toPath(), new byte[102400]);
        for (int i = 0; i < 500 && percents.size() < 2; i++)
        {
            Thread.sleep(10);
        }
        // Stops the monitor loop. Only the first two reports are compared, because the monitor may
        // report again before it sees the flag.
        monitor.setOpen(false);
        assertEquals("[50, 1000]", percents.subList(0, 2).toString());
    }
}
