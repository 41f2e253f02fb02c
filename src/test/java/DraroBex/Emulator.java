package DraroBex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program once per test run the way org.microemu.app.Headless does: MicroEmulator's
 * default device without a window, record stores in memory, the MIDlet loaded by the system class
 * loader. lcdui images and fonts and RecordStore are then the real ones. Keys, commands and
 * paints go through the emulator's event thread, as a person's would.
 */
public final class Emulator {
    private static ChartMIDlet midlet;

    private Emulator() {
    }

    public static synchronized ChartMIDlet start() {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            System.setProperty("bluecove.stack", "emulator");
            System.setProperty("bluecove.emu.rmiRegistry", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", ChartMIDlet.class.getName()});
            midlet = (ChartMIDlet) MIDletBridge.getCurrentMIDlet();
            run(() -> { });
        }
        return midlet;
    }

    /** Runs r on the event thread after what is queued there, and waits for it. */
    public static void run(Runnable r) {
        Throwable[] failed = new Throwable[1];
        boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 60000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    public static void key(int keyCode) {
        run(() -> display().keyPressed(keyCode));
        run(() -> { });
    }

    public static void command(Command c) {
        run(() -> display().commandAction(c, display().getCurrent()));
    }

    /** The current screen as it is painted now. */
    public static Image paint() {
        Image[] shot = new Image[1];
        run(() -> {
            javax.microedition.lcdui.Canvas screen = (javax.microedition.lcdui.Canvas) display().getCurrent();
            shot[0] = Image.createImage(screen.getWidth(), screen.getHeight());
            display().paint(shot[0].getGraphics());
        });
        return shot[0];
    }
}
