import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Runs MiniGolfCastles in MicroEmulator's headless host, in the test's JVM
 * (one JVM a test class), and plays it through its keys.
 */
final class Host
{
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static MiniGolfCastles game;
    private static File home;

    // starts the MIDlet; the record stores live in a fresh home, kept for a restart
    static void start() throws Exception
    {
        if (home == null)
        {
            // This makes a unique temporary name and then turns it into an empty directory.
            home = File.createTempFile("minigolf", "");
            home.delete();
            home.mkdirs();
            // This is set once, before the first Headless start, so the file record stores of
            // every later restart land in the same directory.
            System.setProperty("user.home", home.getPath());
        }
        // The previous instance is kept so that the wait ends only on the MIDlet this start
        // creates.
        final GameMIDlet before = GameMIDlet.getInstance();
        Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "MiniGolfCastles"}));
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        waitFor(() -> GameMIDlet.getInstance() != before && ((MiniGolfCastles)GameMIDlet.getInstance()).state >= 1);
        game = (MiniGolfCastles)GameMIDlet.getInstance();
    }

    // a first start through the language list (English), the sound prompt (off) and the title
    static void startToMenus() throws Exception
    {
        start();
        waitFor(() -> softKey("left") != null);
        softKey(-6);
        waitFor(() -> game.state == 2 && softKey("right") != null);
        softKey(-7);
        waitFor(() -> game.state == 3);
        press(Canvas.KEY_NUM5);
        waitForPage(1);
    }

    static void press(int keyCode) throws Exception
    {
        // Press and release come with no gap. The sleep gives the game's loop time to take in the
        // key.
        game.canvas.keyPressed(keyCode);
        game.canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    static void hold(int keyCode, int ms) throws Exception
    {
        game.canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        game.canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    // -6 left, -7 right
    static void softKey(int keyCode) throws Exception
    {
        // Soft keys are only pressed, never released.
        game.canvas.keyPressed(keyCode);
        Thread.sleep(120);
    }

    // the label of the "left" or "right" soft key, null where there is none
    static String softKey(String side) throws Exception
    {
        // This reads the canvas's private leftSoftKey or rightSoftKey.
        Field field = SoftkeyCanvas.class.getDeclaredField(side + "SoftKey");
        field.setAccessible(true);
        Command command = (Command)field.get(game.canvas);
        return command == null ? null : command.getLabel();
    }

    // the menus show page 'page', built
    static void waitForPage(int page) throws Exception
    {
        waitFor(() -> RecordStorage.getScreen() == 0 && RecordStorage.getPage() == page && game.state == -1 && softKey("left") != null);
    }

    static void waitFor(Condition condition) throws Exception
    {
        // The wait gives up after 15 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
