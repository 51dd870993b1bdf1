/*
 * The J2ME library's example: a MIDlet that uses com.huawei.ability, run under MicroEmulator's
 * headless launcher (record stores in memory, the file system under
 * ~/.microemulator/filesystem). It reads the language file, parses a content reply, writes a
 * note and reads it back on its own thread, finds the audio files next to it, and keeps the
 * player's settings in a record store; it prints what each step gives.
 */
package example;

import com.huawei.ability.datahandler.GetContentDataHandler;
import com.huawei.ability.filemanager.FileBrowserManager;
import com.huawei.ability.filemanager.FileIOListener;
import com.huawei.ability.filemanager.FileIOThread;
import com.huawei.ability.model.BasicInfo;
import com.huawei.ability.model.Content;
import com.huawei.ability.rms.StorageHandler;
import com.huawei.ability.utils.Locale;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Runs every step of startApp in one call and is itself the FileIOListener given to each
 * FileIOThread, so the worker threads report their outcomes through the methods below.
 */
public class AbilityMIDlet extends MIDlet implements FileIOListener {
    /**
     * Ends with a slash because the writes and the search take it as a folder, and the read
     * appends "notes.txt" to it to make a file path.
     */
    private static final String FOLDER = "file:///e/ability/";

    /**
     * Turns on headless mode, then gives the launcher this class's name as the MIDlet to run.
     */
    public static void main(String[] args) throws Exception {
        // Set before the launcher starts, because AWT reads this property when it first
        // initialises.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--appclassloader", "system", AbilityMIDlet.class.getName() });
    }

    protected void startApp() {
        try {
            Locale.init();
            // Element 1 of the parsed Vector is taken as the Content, so this reply must give at
            // least two elements. Fewer throws ArrayIndexOutOfBoundsException, which the catch
            // below prints.
            Vector reply = GetContentDataHandler.parseData(("<response><contentinfo contentid=\"c1\" contenttype=\"1\" "
                    + "title=\"Arrow Song\" singer=\"Robin\"/></response>").getBytes("UTF-8"));
            Content content = (Content) reply.elementAt(1);
            // contentTypeStr turns the number parsed from contenttype="1" into the label shown in
            // brackets.
            System.out.println("Content: " + content.title + " by " + content.singer + " ("
                    + Content.contentTypeStr(content.contentType) + ")");

            // Each job ends before the next one starts, so the note exists when the read begins.
            // Swapping these two lines would read a file that is not there yet.
            run(new FileIOThread(FOLDER, "notes.txt", "Aim a little higher.", FileIOThread.STATE_WRITE_FILE, this));
            run(new FileIOThread(FOLDER + "notes.txt", FileIOThread.STATE_READ_FILE, this));
            // Sixteen zero bytes under an .mp3 name give the audio search below a file to find.
            run(new FileIOThread(FOLDER, "theme.mp3", new byte[16], FileIOThread.STATE_WRITE_BYTE_FILE, this));
            System.out.println("Audio files: " + FileBrowserManager.searchByDir(FOLDER, FileBrowserManager.FILE_AUDIO));

            BasicInfo settings = new BasicInfo();
            settings.userId = "archer";
            settings.downTasks = 2;
            BasicInfo.modifySetting(settings);
            // Reads the settings back through StorageHandler by their key, so the printed line
            // shows what was stored rather than the object just built. Element 0 must hold the
            // serialized bytes.
            BasicInfo stored = BasicInfo.deserialize((byte[]) StorageHandler.load(settings.getKey()).elementAt(0));
            System.out.println("Settings kept for " + stored.userId + ": " + stored.downTasks + " downloads at a time");
        } catch (Exception e) {
            System.out.println("Example failed: " + e);
        }
        notifyDestroyed();
        // The status is 0 even after a step failed.
        System.exit(0);
    }

    /**
     * Starts the job and then joins it, so each job runs on its own thread but only one at a time.
     * An interrupt while waiting is thrown on to startApp's catch.
     */
    private static void run(FileIOThread work) throws InterruptedException {
        work.start();
        work.join();
    }

    /**
     * Prints content whatever success says.
     */
    public void readFile(String content, boolean success) {
        System.out.println("Read back: " + content);
    }

    public void result(boolean success) {
        System.out.println("File written: " + success);
    }

    /**
     * This, searchFile, pauseApp and destroyApp are empty. No byte read or threaded search is ever
     * started here, and startApp ends the process itself.
     */
    public void readByteFile(byte[] data, boolean success) {
    }

    public void searchFile(Vector names, boolean success) {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
