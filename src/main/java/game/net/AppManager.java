package game.net;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.UMidlet;

/**
 * Joins the screens to the MIDlet: shows them, prepares canvases, ends the MIDlet and holds the
 * source of the catalog records.
 */
public class AppManager {
	/** Set by the MIDlet's constructor. */
	public static MIDlet midlet;
	/** The catalog of other titles: the promotion service's stand-in. */
	public static RecordSource recordSource = new CatalogRecords();

	private static Vector prepared = new Vector();

	public static void setCurrent(Display display, Displayable screen) {
		// A screen whose showNotify services repaints cannot be the first one the host shows: its
		// Display then has no current screen to size the repaint by. An empty canvas goes first.
		if (display.getCurrent() == null) {
			empty = new Canvas() {
				protected void paint(Graphics g) {
				}
			};
			display.setCurrent(empty);
		}
		display.setCurrent(screen);
	}

	private static Canvas empty;

	public static void showScreen(Display display, Displayable screen) {
		setCurrent(display, screen);
	}

	public static void setCurrent(Displayable screen) {
		setCurrent(Display.getDisplay(midlet), screen);
	}

	/** The current screen; null while only the empty canvas shows. */
	public static Displayable getCurrent(Display display) {
		Displayable current = display.getCurrent();
		return current == empty ? null : current;
	}

	/**
	 * Returns true for a canvas already prepared; otherwise sets it full screen, remembers it and
	 * returns false.
	 */
	public static synchronized boolean isCached(Canvas canvas) {
		if (prepared.contains(canvas))
			return true;
		canvas.setFullScreenMode(true);
		prepared.addElement(canvas);
		return false;
	}

	/** Starts the record source over. */
	public static void resetRecords() {
		recordSource.flush();
	}

	public static void exitWithCode(int code) {
		midlet.notifyDestroyed();
	}

	/** State 4 is Quit: the MIDlet ends. */
	public static void setGameState(int state) {
		if (state == 4) {
			try {
				((UMidlet) midlet).destroyApp(true);
			} catch (Exception e) {
				midlet.notifyDestroyed();
			}
		}
	}

	/** Event 4: the game canvas is hidden, so the game pauses. */
	public static void handleEvent(int event) {
		if (event == 4 && midlet != null)
			((UMidlet) midlet).pauseApp();
	}
}
