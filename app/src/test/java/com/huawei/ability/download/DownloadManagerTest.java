/*
 * Exercises DownLoadTaskManager and DownLoadThread against a LocalServer serving one 6000-byte
 * song, with files saved in the J2me folder under E:/IDMAPPS/download. The listener appends one
 * line per event to heard, and tests wait on those lines because downloads run on their own
 * threads. Each add returns a Vector of a result code string and, when accepted, the task. The
 * server honours byte ranges and can hold a reply back at 1000 bytes until release opens, which
 * lets a test pause a download midway. The manager comes from getInstance, and init switches it to
 * one account's task lists.
 */
package com.huawei.ability.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;
import com.huawei.ability.LocalServer;
import com.huawei.ability.config.DataHandler;
import com.huawei.ability.filemanager.ClientFileManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DownloadManagerTest
{
    private static final String DIR = "file:///E:/IDMAPPS/download/";
    private final byte[] song = new byte[6000];
    private final List<String> heard = new ArrayList<String>();
    private final CountDownLatch release = new CountDownLatch(1);
    private LocalServer server;
    private DownLoadTaskManager manager;

    private final DownLoadManagerListener listener = new DownLoadManagerListener()
    {
        public void onStart(DownLoadTaskInfo task)
        {
            add("start " + task.showName);
        }

        public void onContinue(DownLoadTaskInfo task, boolean success)
        {
            add("continue " + task.showName);
        }

        public void onCancel(DownLoadTaskInfo task, boolean success)
        {
            add("cancel " + task.showName);
        }

        public void onFinish(DownLoadTaskInfo task, String failReason, boolean success)
        {
            add("finish " + task.showName + " " + failReason + " " + success);
        }

        public void onProcess(DownLoadTaskInfo task, int percent, long usedTime)
        {
        }

        public void onStop(DownLoadTaskInfo task, boolean success)
        {
            add("stop " + task.showName);
        }
    };

    private void add(String line)
    {
        // Callbacks arrive on download threads, so every change to heard is made under its lock,
        // as are the reads in count() and codeOf().
        synchronized (heard)
        {
            heard.add(line);
        }
    }

    @Before
    public void start() throws Exception
    {
        J2me.root();
        ClientFileManager.getInstance();
        for (int i = 0; i < song.length; i++)
        {
            song[i] = (byte) (i * 7);
        }
        server = new LocalServer();
        // the song, in ranges as asked; "/stalling" holds back all after its first 1000 bytes
        // until the test lets it go, "/norange" answers every request with the whole file
        server.serve("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing"))
            {
                LocalServer.answer(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A header like 'bytes=1000-' gives from 1000: the number lies between the six
            // characters of 'bytes=' and the dash. No header, or a /norange path, means from 0.
            int from = range == null || path.startsWith("/norange") ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            if (from > 0)
            {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (song.length - 1) + "/" + song.length);
            }
            // A range gets 206 with Content-Range for the rest of the file, otherwise 200 for all
            // 6000 bytes; the length sent is always what is left after from.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, song.length - from);
            try (OutputStream out = exchange.getResponseBody())
            {
                // Only a whole-file reply is held back, and only while release is closed; once it
                // opens, /stalling and /norange answer at once like any other path.
                if (from == 0 && (path.startsWith("/stalling") || path.startsWith("/norange")) && release.getCount() > 0)
                {
                    out.write(song, 0, 1000);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(song, 1000, song.length - 1000);
                }
                else
                {
                    out.write(song, from, song.length - from);
                }
            }
            catch (Exception e)
            {
                // the client went away
            }
        });
        manager = DownLoadTaskManager.getInstance(listener);
    }

    @After
    public void stop()
    {
        // Opens release so a reply still held back can end before the server stops.
        release.countDown();
        server.stop();
    }

    private void waitFor(String line) throws InterruptedException
    {
        // Polls up to 500 times 20 ms, ten seconds; the failure message lists every line heard.
        for (int i = 0; i < 500 && !heard.contains(line); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(heard + " has no " + line, heard.contains(line));
    }

    private static File file(String url)
    {
        try
        {
            return new File(J2me.root(), url.substring("file:///".length()));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aDownloadIsSavedUnderItsNameAndKeptForItsAccount() throws Exception
    {
        manager.init("alice");
        Vector added = manager.addDownLoadTask(server.url("/songs/arrow.mp3"), DIR + "arrow.mp3");
        assertEquals("0", added.elementAt(0));
        DownLoadTaskInfo task = (DownLoadTaskInfo) added.elementAt(1);
        // A good download reports failReason 0 and success true, with start as the first event.
        waitFor("finish arrow.mp3 0 true");
        assertEquals("start arrow.mp3", heard.get(0));
        assertArrayEquals(song, Files.readAllBytes(file(task.finishUrl).toPath()));
        // The saved name need only begin with the asked-for name.
        assertTrue(task.finishUrl, task.finishUrl.startsWith(DIR + "arrow"));
        manager.setNeedCheckLocalExistFile(true);
        // With the local-file check on, asking again for a file that already exists gives code 6.
        assertEquals("6", manager.addDownLoadTask(server.url("/songs/arrow.mp3"), DIR + "arrow.mp3").elementAt(0));

        // Finished tasks are kept per account: switching back to the same account still finds one,
        // another account finds none.
        manager.init("alice");
        assertEquals(1, manager.getFinishTask().size());
        manager.init("bob");
        assertEquals(0, manager.getFinishTask().size());
    }

    /** Starts the download, pauses it once 1000 bytes are in and lets the stalled answer end. */
    private DownLoadTaskInfo pausedMidway(String path, String name) throws Exception
    {
        DownLoadTaskInfo task = (DownLoadTaskInfo) manager.addDownLoadTask(server.url(path + name), DIR + name).elementAt(1);
        // Waits up to five seconds for the first 1000 bytes, all the held-back reply sends before
        // release.
        for (int i = 0; i < 500 && task.downloadSize < 1000; i++)
        {
            Thread.sleep(10);
        }
        assertEquals(0, manager.pauseTask(task));
        // Releasing after the pause lets the server's handler finish writing; the stop event is
        // then awaited, and the 200 ms sleep gives the download thread time to end before the task
        // is reused.
        release.countDown();
        waitFor("stop " + name);
        Thread.sleep(200);
        return task;
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception
    {
        manager.init("carol");
        DownLoadTaskInfo task = pausedMidway("/stalling/", "bow.mp3");
        assertEquals("0", manager.addDownLoadTask(task).elementAt(0));
        waitFor("finish bow.mp3 0 true");
        assertTrue(heard.contains("continue bow.mp3"));
        // The second request is the resume and must carry a Range header starting with bytes=; the
        // saved file is still exactly the song.
        assertTrue(server.requests.toString(), server.requests.get(1).startsWith("GET /stalling/bow.mp3 bytes="));
        assertArrayEquals(song, Files.readAllBytes(file(task.finishUrl).toPath()));
    }

    @Test
    public void aServerThatIgnoresTheRangeStillGivesTheWholeFile() throws Exception
    {
        manager.init("dave");
        DownLoadTaskInfo task = pausedMidway("/norange/", "quiver.mp3");
        manager.addDownLoadTask(task);
        waitFor("finish quiver.mp3 0 true");
        // Here the resume is answered with the whole file and status 200, so the client has to
        // start the file over: the result must be exactly the song at 100 percent, not the first
        // 1000 bytes followed by all 6000.
        assertEquals(100, task.percent);
        assertArrayEquals(song, Files.readAllBytes(file(task.finishUrl).toPath()));
    }

    @Test
    public void failuresAndTheQueueHaveTheirCodes() throws Exception
    {
        manager.init("erin");
        manager.addDownLoadTask(server.url("/missing/target.mp3"), DIR + "target.mp3");
        // The server's 404 is passed on as the failure reason.
        waitFor("finish target.mp3 404 false");
        Vector queued = manager.addDownLoadTask(server.url("/stalling/one.mp3"), DIR + "one.mp3");
        assertEquals("0", queued.elementAt(0));
        // While one.mp3 is held back, a new task gives code 3 and the same URL again gives 1; the
        // queued task finishes once one.mp3 is cancelled.
        assertEquals("3", manager.addDownLoadTask(server.url("/songs/two.mp3"), DIR + "two.mp3").elementAt(0));
        assertEquals("1", manager.addDownLoadTask(server.url("/songs/two.mp3"), DIR + "two.mp3").elementAt(0));
        manager.cancelTask((DownLoadTaskInfo) queued.elementAt(1));
        release.countDown();
        waitFor("cancel one.mp3");
        waitFor("finish two.mp3 0 true");
        // A URL that is not HTTP fails with reason 8.
        assertEquals("8", codeOf("ftp://127.0.0.1/three.mp3", "three.mp3"));
    }

    private int count(String line)
    {
        synchronized (heard)
        {
            int n = 0;
            for (String heardLine : heard)
            {
                n += heardLine.equals(line) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void timerPlayAndRepeatedTasks() throws Exception
    {
        manager.init("gina");
        // Shortens the watcher's period so timer tasks are picked up within the test.
        WatchTask.period = 50;
        // a paused timer task leaves the timer list, so the watcher does not start it
        DataHandler.isOnline = false;
        DownLoadTaskInfo later = (DownLoadTaskInfo) manager.addTimerTask(server.url("/songs/later.mp3"), DIR + "later").elementAt(1);
        assertEquals(0, manager.pauseTask(later));
        assertTrue(!manager.getVector(4).contains(later));
        DataHandler.isOnline = true;
        Vector timer = manager.addTimerTask(server.url("/songs/hit.mp3"), DIR + "hit");
        assertEquals("0", timer.elementAt(0));
        waitFor("finish hit 0 true");
        // The timer download left a finished file, so adding it as a normal task gives code 6.
        assertEquals("6", manager.addDownLoadTask(server.url("/songs/hit.mp3"), DIR + "hit").elementAt(0));
        manager.setNeedCheckLocalExistFile(false);
        // With the check off, reDownload accepts and runs the task again, so a second identical
        // finish line appears.
        assertEquals("0", manager.reDownload().elementAt(0));
        for (int i = 0; i < 500 && count("finish hit 0 true") < 2; i++)
        {
            Thread.sleep(20);
        }
        assertEquals(2, count("finish hit 0 true"));

        Vector play = manager.addDownLoadPlayTask(server.url("/songs/tune.mp3"), DIR + "tune");
        assertEquals("0", play.elementAt(0));
        // A play task sets isNeedPlay and puts itself into playInfo; while isNeedPlay stays true
        // the download does not finish, as the 300 ms wait shows.
        assertTrue(DataHandler.isNeedPlay && DataHandler.playInfo == play.elementAt(1));
        Thread.sleep(300);
        assertEquals(0, count("finish tune 0 true"));
        DataHandler.isNeedPlay = false;
        waitFor("finish tune 0 true");
    }

    @Test
    public void aThreadMadeFromAUrlSavesIntoTheDownloadFolder() throws Exception
    {
        final List<String> done = new ArrayList<String>();
        // Built directly from a URL with task id 77 and no manager; onDownFinished gets that id
        // back, and the file named by getTempFileName holds the whole song.
        DownLoadThread thread = new DownLoadThread(server.url("/songs/lute.mp3"), 0, 77, new DownLoadThreadListener()
        {
            public void onDownFinished(boolean success, String failReason, int taskID, byte[] data)
            {
                done.add(success + " " + failReason + " " + taskID);
            }

            public void onProcess(DownLoadTaskInfo task)
            {
            }

            public void onDownError(DownLoadTaskInfo task, int errorCode)
            {
            }
        });
        thread.start();
        thread.join(10000);
        assertEquals("[true 0 77]", done.toString());
        assertArrayEquals(song, Files.readAllBytes(file(thread.getTempFileName()).toPath()));
    }

    private String codeOf(String url, String name) throws InterruptedException
    {
        manager.addDownLoadTask(url, DIR + name);
        // Polls up to 300 times 20 ms for a finish line for the name and returns its third field,
        // the failure reason, or null if none arrives; a name with a space would shift the split.
        for (int i = 0; i < 300; i++)
        {
            synchronized (heard)
            {
                for (String line : heard)
                {
                    if (line.startsWith("finish " + name + " "))
                    {
                        return line.split(" ")[2];
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
