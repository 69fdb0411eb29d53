package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.net.AppManager;

import static org.junit.Assert.fail;

/** Boots the MIDlet in a headless MicroEmulator, as org.microemu.app.Headless does, and presses its keys. */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public final UMidlet midlet;

	private Phone(UMidlet midlet) {
		this.midlet = midlet;
	}

	/** Starts the MIDlet with the given application properties, "Key: value" each. */
	public static Phone start(String... properties) throws Exception {
		File jad = File.createTempFile("umidlet", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: UMidlet,,unnamed.UMidlet\nMIDlet-Name: UMidlet\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0.0\n");
			for (String property : properties)
				out.write(property + "\n");
		}
		// A phone starts each MIDlet in a new VM: clear what an earlier test's MIDlet left behind.
		// The emulator may destroy that MIDlet once more while it starts this one; it must not
		// stop this one's game loop then.
		if (AppManager.midlet != null) {
			((UMidlet) AppManager.midlet).gameScreen = null;
			settle();
		}
		AppManager.midlet = null;
		GameScreen.running = true;
		GameCanvas.userName = null;
		GameCanvas.isGuest = false;
		GameCanvas.errorMessage = null;
		GameCanvas.state = GameCanvas.STATE_NONE;
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "unnamed.UMidlet" });
		waitFor("the MIDlet to start", () -> AppManager.midlet != null);
		Phone phone = new Phone((UMidlet) AppManager.midlet);
		waitFor("a first screen", () -> phone.current() != null);
		return phone;
	}

	/** Starts the MIDlet without the game room: it opens on the game screen's language menu. */
	public static Phone startGame() throws Exception {
		Phone phone = start();
		phone.waitForGameScreen();
		return phone;
	}

	/** Picks the language that many rows down the language menu and waits for the title. */
	public GameScreen toTitle(int language) {
		GameScreen screen = screen();
		for (int i = 0; i < language; i++)
			press(DOWN);
		press(FIRE);
		waitFor("the title", () -> screen.state == GameScreen.STATE_TITLE);
		return screen;
	}

	public void waitForGameScreen() {
		waitFor("the game screen", () -> current() instanceof GameScreen);
	}

	/** Ends the MIDlet, as the lobby's Quit does, unless it has ended already. */
	public void close() {
		if (!ended())
			AppManager.setGameState(4);
		waitFor("the MIDlet to end", this::ended);
	}

	/** The current screen; unlike Display.getDisplay, this never makes a Display for the MIDlet. */
	public Displayable current() {
		DisplayAccess display = ended() ? null : display();
		return display == null ? null : display.getCurrent();
	}

	public GameScreen screen() {
		return midlet.gameScreen;
	}

	/** The emulator drops the MIDlet's context once it is destroyed. */
	public boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public void hold(int key) {
		display().keyPressed(key);
		settle();
	}

	public void release(int key) {
		if (!ended())
			display().keyReleased(key);
		settle();
	}

	public void press(int... keys) {
		for (int key : keys) {
			hold(key);
			release(key);
		}
	}

	/** Lets the event thread and the game thread (one tick is 50 ms) catch up. */
	public static void settle() {
		try {
			Thread.sleep(120);
		} catch (InterruptedException e) {
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
					System.out.println("DUMP " + e.getKey() + " " + java.util.Arrays.toString(e.getValue()).replace(", ", "\n\t"));
				fail("timed out waiting for " + what);
			}
			settle();
		}
	}
}
