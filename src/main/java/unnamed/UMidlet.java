/*
 * Runs the game as a MIDlet that either goes straight into GameScreen or, when the GameRoomOn
 * property is "true", first opens a game-room session and shows GameCanvas screens. startApp calls
 * startSession, which initializes the service once and starts a single main thread whose run
 * chooses between startGameRoom and startGame. The network helpers all follow one pattern. Each
 * shows the processing state, calls the inherited ScoreMIDlet request and passes any exception to
 * GameCanvas.setErrorMessage. It then restores the prior state and returns what it obtained, or
 * null or false on failure.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import game.net.AppManager;

/**
 * The game MIDlet: extends ScoreMIDlet to support fully interactive game
 * sessions with screens (GameCanvas).
 */

public class UMidlet extends ScoreMIDlet implements Runnable {
	public GameScreen gameScreen;
	/**
	 * Read from the application property in initService; every show method returns without effect
	 * while this is false.
	 */
	public static boolean gameRoomOn;
	public Displayable previousScreen;
	public Thread mainThread;

	/**
	 * Set on every startSession, so getInstance returns null until startApp has run once.
	 */
	private static UMidlet instance = null;

	public static boolean startFailed;
	private boolean initialized;

	public void initService() {
		super.initService();

		previousScreen = null;
		mainThread = null;
		gameRoomOn = "true".equals(getAppProperty("GameRoomOn"));
		String testID = getAppProperty("M7-Game-Room-TestID");
		if (testID != null)
			setTestMode(true, testID);
		gameScreen = null;
	}

	/**
	 * Starts the game screen on its own thread and makes it current. Later calls do nothing while
	 * gameScreen is set.
	 */
	public void startGame() {
		if (gameScreen == null) {
			gameScreen = new GameScreen(this);
			(new Thread(gameScreen)).start();

			AppManager.setCurrent(Display.getDisplay(this), gameScreen);
		}
	}

	public void pauseApp() {
		if (gameScreen != null)
			gameScreen.pause();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
		try {
			// The game screen is stopped through the static running flag rather than by a call on
			// the instance.
			if (gameScreen != null)
				GameScreen.running = false;
		} catch (Exception e) {
		}
		AppManager.exitWithCode(4);
	}

	public void connectWithPhone(String name, String phone) {
		try {
			GameCanvas.showProcessing();
			// The trimmed number must have exactly 10 characters; non-digits then fail in
			// Long.parseLong and are reported the same way.
			if (phone == null || phone.trim().length() != 10) {
				throw (new Exception("Phone number must be exactly 10 digits long."));
			}

			createUser(name, Long.parseLong(phone.trim()), true);
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		// Runs after success or a caught exception, so the processing state shown above is undone
		// either way.
		GameCanvas.restoreState();
	}

	public String postScore(long score, Hashtable extra, int subGameCode) {
		String response = null;
		try {
			GameCanvas.showProcessing();
			response = submitScore(GameCanvas.userName, score, true, extra,
					new Integer(subGameCode));
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		GameCanvas.restoreState();

		return response;
	}

	public Vector requestLeaders(int subGameCode) {
		Vector leaders = null;
		try {
			GameCanvas.showProcessing();
			leaders = getLeaders(true, new Integer(subGameCode));
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		GameCanvas.restoreState();

		return leaders;
	}

	public boolean rate(short rating) {
		boolean rated = false;
		try {
			GameCanvas.showProcessing();
			rated = rateGame(rating, true);
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		GameCanvas.restoreState();

		return rated;
	}

	public void recommend() {
		try {
			GameCanvas.showProcessing();
			requestToken(true);
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		GameCanvas.restoreState();
	}

	public Hashtable requestStats(int subGameCode) {
		Hashtable stats = null;
		try {
			GameCanvas.showProcessing();
			stats = getUserStats(true, new Integer(subGameCode));
		} catch (Exception e) {
			GameCanvas.setErrorMessage(e);
		}
		GameCanvas.restoreState();

		return stats;
	}

	public void onResponse(Hashtable msg) {
	}

	public void showScreen(GameCanvas canvas) {
		// Remembers the screen being replaced before switching.
		previousScreen = AppManager.getCurrent(Display.getDisplay(this));
		canvas.setMidlet(this);
		GameCanvas.activeCanvas = canvas;
		AppManager.setCurrent(Display.getDisplay(this), canvas);
		canvas.repaint();
		// Forces the pending paint to finish now instead of leaving it on the event queue.
		canvas.serviceRepaints();
	}

	public void showProcessingScreen() {
		if (!gameRoomOn)
			return;

		showScreen(new GameCanvas(GameCanvas.STATE_PROCESSING));
	}

	public void showLobby() {
		if (!gameRoomOn)
			return;

		showScreen(new GameCanvas(GameCanvas.STATE_MAIN_MENU));
	}

	public void showGameMenu() {
		if (!gameRoomOn)
			return;

		GameCanvas canvas = new GameCanvas(GameCanvas.STATE_GAME_MENU);
		canvas.returnToGameMenu = true;
		showScreen(canvas);
	}

	public void showPostPrompt(long score) {
		if (!gameRoomOn)
			return;

		// Guests get no post prompt.
		if (GameCanvas.isGuest)
			return;

		GameCanvas canvas = new GameCanvas(GameCanvas.STATE_POST_PROMPT);
		canvas.score = score;
		showScreen(canvas);
	}

	public void startGameRoom() {
		// Reset on each attempt; a failure still ends in showLobby, with the error already stored
		// in GameCanvas.
		startFailed = false;
		try {
			showProcessingScreen();
			super.startSession();

			if (isPlayerRegistered()) {
				GameCanvas.userName = getPlayerName(false);
				if (GameCanvas.userName != null)
					GameCanvas.userName = GameCanvas.userName.trim();

			}
		} catch (Exception e) {
			startFailed = true;
			GameCanvas.setErrorMessage(e);
		}

		showLobby();
	}

	public void run() {
		if (gameRoomOn)
			startGameRoom();
		else
			startGame();
	}

	public void startSession() {
		if (!initialized) {
			initialized = true;
			initService();
		}

		// Later startApp calls, for example after a pause, reuse the existing main thread instead
		// of starting another.
		if (mainThread == null) {
			mainThread = new Thread(this);
			mainThread.start();
		}
		instance = this;
	}

	public static UMidlet getInstance() {
		return instance;
	}

	public void startApp() {
		startSession();
	}

	public UMidlet() {
		AppManager.midlet = this;
	}
}
