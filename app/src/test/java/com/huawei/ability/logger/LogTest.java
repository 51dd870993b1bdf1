/*
 * Checks Log output to a file, and the FileSystem helpers for resources and drive files. The log
 * test sets the folder and level, calls initLogFile and initLog before logging, then closes the
 * log and reads the single file created. java.io.File is written out in full because the plain
 * name File here means this package's own file type, which FileSystem.openFile and openAddFile
 * return.
 */
package com.huawei.ability.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.ability.J2me;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class LogTest
{
    @Test
    public void linesGoToTheConsoleAndToATimeNamedFile() throws Exception
    {
        java.io.File root = J2me.root();
        Log.setLogDir("file:///E:/logs/");
        Log.setLogLevel(Log.INFO);
        // The folder and level are set before the file is opened, so the file lands in E:/logs and
        // debug lines are dropped at INFO level.
        Log.initLogFile();
        Log.initLog();
        Log.d("Archery", "not at this level");
        Log.i("Archery", "first arrow");
        Log.e("Archery", "missed", new IllegalStateException("wind"));
        // Pauses before closeLog so that the assertions do not depend on exactly when the lines
        // reach the file.
        Thread.sleep(600);
        Log.closeLog(false);

        java.io.File[] files = new java.io.File(root, "E:/logs").listFiles();
        assertEquals(1, files.length);
        // The file name is log_ followed by fourteen digits and .log.
        assertTrue(files[0].getName(), files[0].getName().matches("log_\\d{14}\\.log"));
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text, text.contains("[Inf]") && text.contains("Archery: first arrow"));
        assertTrue(text, text.contains("Archery: missed") && text.contains("wind"));
        assertTrue(text, !text.contains("not at this level"));
    }

    @Test
    public void applicationResourcesAreReadAndFilesWritten() throws Exception
    {
        java.io.File root = J2me.root();
        try (InputStream in = FileSystem.openInputStream("file://resource/mime.properties"))
        {
            assertTrue(new String(in.readAllBytes()).contains("audio/mpeg=.mp3"));
        }
        assertTrue(FileSystem.isResFileExists("language/en/resource_en.xml"));
        FileSystem.createDir("file:///E:/notes/");
        File note = FileSystem.openFile("file:///E:/notes/a.txt");
        note.write("bow".getBytes());
        note.close();
        assertEquals("bow", new String(Files.readAllBytes(new java.io.File(root, "E:/notes/a.txt").toPath())));
        assertTrue(FileSystem.isFileExists("file:///E:/notes/a.txt"));
        FileSystem.delete("file:///E:/notes/a.txt");
        assertTrue(!FileSystem.isFileExists("file:///E:/notes/a.txt"));

        // openAddFile appends, so the second open keeps "first part;" and adds "second part" after
        // it.
        File part = FileSystem.openAddFile("file:///E:/notes/b.txt");
        part.write("first part;".getBytes());
        part.close();
        part = FileSystem.openAddFile("file:///E:/notes/b.txt");
        part.write("second part".getBytes());
        part.close();
        assertEquals("first part;second part", new String(Files.readAllBytes(new java.io.File(root, "E:/notes/b.txt").toPath())));
    }

    @Test
    public void aLogFileBesideTheMissingFolderCountsAsTheFolder() throws Exception
    {
        java.io.File root = J2me.root();
        new java.io.File(root, "E:/hwodp_log.txt").createNewFile();
        // No hwodp_log folder exists, yet the check passes because hwodp_log.txt sits where the
        // folder would be, and getLogDir then gives the drive root. The missing_log case has no
        // such file, so its check fails.
        assertTrue(FileSystem.isDirExists("file:///E:/hwodp_log/"));
        assertEquals("file:///E:/", Log.getLogDir());
        assertTrue(!FileSystem.isDirExists("file:///E:/missing_log/"));
    }
}
