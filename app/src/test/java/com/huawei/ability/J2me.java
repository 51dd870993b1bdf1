/*
 * Starts the emulator once per test process and returns the folder behind its file system, so code
 * written for MIDP can open file connections and record stores in tests. The first call does all
 * the setup under the class lock; later calls only return the folder.
 */
package com.huawei.ability;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * MicroEmulator's platform, set up by its own headless launcher: a device, record stores in
 * memory, and a file system whose root is a temporary folder with the drives E: and c.
 */
public final class J2me
{
    private static File root;
    /**
     * Set by Ready on the launcher's thread and read by the waiting loop in root(), hence
     * volatile.
     */
    private static volatile boolean started;

    /** The MIDlet the launcher starts: the platform is ready once it runs. */
    public static class Ready extends MIDlet
    {
        protected void startApp()
        {
            started = true;
        }

        protected void pauseApp()
        {
        }

        protected void destroyApp(boolean unconditional)
        {
        }
    }

    /** The file system's root folder; the platform is started first. */
    public static synchronized File root() throws Exception
    {
        if (root == null)
        {
            System.setProperty("java.awt.headless", "true");
            // what the launcher reports of the file system extension to MIDlets
            System.setProperty("microedition.io.file.FileConnection.version", "1.0");
            root = Files.createTempDirectory("j2me-fs").toFile();
            new File(root, "E:").mkdirs();
            new File(root, "c").mkdirs();
            Map<String, String> config = new HashMap<String, String>();
            config.put("fsRoot", root.getPath() + File.separator);
            new FileSystem().registerImplementation(config);
            Headless.main(new String[] { "--appclassloader", "system", Ready.class.getName() });
            // Waits at most 500 times 10 ms for startApp; if the MIDlet never runs, the folder is
            // still returned without an error.
            for (int i = 0; i < 500 && !started; i++)
            {
                Thread.sleep(10);
            }
        }
        return root;
    }
}
