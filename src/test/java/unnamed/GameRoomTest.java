/*
 * Runs the game room against a score service launched as a child Java process on a free local
 * port. A daemon thread copies each line the service prints into requests, and tests match on the
 * start of those lines. Each test starts a phone with the game room properties and a subscriber
 * number. The tests then check the lobby menus, error handling, the new-user form, the game room
 * screens, score posting and quitting.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game room against the score service stand-in, run as the README runs it, on a free localhost port. */
public class GameRoomTest {
	private static Process service;
	private static int port;
	/**
	 * A copy-on-write list, because the reader thread adds lines while test threads search them.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Static, so subscriber numbers never repeat within a run, even though JUnit creates a new
	 * instance for each test.
	 */
	private static int subscribers = 0;

	private Phone phone;
	private String subno;

	@BeforeClass
	public static void startService() throws Exception {
		// Binding port 0 yields a free port, and the socket is closed again so the service can
		// take that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		service = new ProcessBuilder("java", "stubs/server/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		String first = out.readLine();
		// The service must announce itself first, so no test runs before it is ready.
		assertTrue(first, first.startsWith("score service"));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;)
					requests.add(line);
			} catch (Exception e) {
			}
		});
		// A daemon thread, so it does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	@After
	public void close() {
		phone.close();
	}

	private Phone start(int servicePort) throws Exception {
		if (subno == null)
			subno = "55500000" + (10 + subscribers++);
		phone = Phone.start("GameRoomOn: true", "M7-URI: http://localhost:" + servicePort, "M7-API: /score",
				"M7-Game-Code: 101", "PCS-Group-Code: 1", "CarrierDeviceId: " + subno);
		return phone;
	}

	private GameCanvas lobby(int servicePort) throws Exception {
		start(servicePort);
		// The lobby is ready once GameCanvas reaches its main menu.
		Phone.waitFor("the lobby", () -> GameCanvas.state == GameCanvas.STATE_MAIN_MENU);
		return (GameCanvas) phone.current();
	}

	/** Sends a request to the service as this test's subscriber, as the MIDlet would. */
	private void send(String type, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/score/" + type).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The subscriber is named in the x-up-subno header. The reply is read in full so the
		// request has been handled before send returns.
		connection.setRequestProperty("x-up-subno", subno);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes());
		}
		connection.getInputStream().readAllBytes();
	}

	private boolean received(String line) {
		return requests.stream().anyMatch(request -> request.startsWith(line));
	}

	private GameCanvas welcomeBack(String name) throws Exception {
		// A 55500001 prefix keeps these numbers apart from those made by start. Registering
		// through cnu before the phone starts makes the subscriber known to the service.
		subno = "55500001" + (10 + subscribers++);
		send("cnu", "name=" + name + "&phone=5550001111");
		GameCanvas lobby = lobby(port);
		assertArrayEquals(new String[] { "Play As", name, "Guest" }, lobby.menuItems);
		phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_WELCOME_BACK, GameCanvas.state);
		phone.press(Phone.FIRE);
		phone.waitForGameScreen();
		return lobby;
	}

	/** From the language menu to English play, as far as the main menu. */
	private GameScreen reachMenu() {
		GameScreen screen = phone.toTitle(0);
		phone.press(Phone.FIRE);
		return screen;
	}

	@Test
	public void anUnknownSubscriberIsOfferedNewUserAndGuest() throws Exception {
		GameCanvas lobby = lobby(port);
		assertArrayEquals(new String[] { "Play As", "New User", "Guest" }, lobby.menuItems);
		assertTrue(received("sta " + subno + " code=101"));
		assertNull(GameCanvas.errorMessage);
	}

	@Test
	public void withTheServiceDownOnlyGuestIsOfferedAfterTheError() throws Exception {
		int closed;
		// A port that was bound and then released, so nothing listens on it and every request
		// fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		GameCanvas lobby = lobby(closed);
		assertTrue(UMidlet.startFailed);
		assertArrayEquals(new String[] { "Play As", "Guest" }, lobby.menuItems);
		assertEquals("Communication Failure. (#2012).", GameCanvas.errorMessage);
		// Any key clears the error. Guest play then follows even though a user name was set by
		// hand.
		phone.press(Phone.DOWN);
		assertNull(GameCanvas.errorMessage);
		GameCanvas.userName = "Ann";
		phone.press(Phone.FIRE);
		phone.waitForGameScreen();
		assertTrue(GameCanvas.isGuest);
		assertFalse(UMidlet.gameRoomOn);
	}

	@Test
	public void aRequestQueuedBeforeTheMessengerFirstWaitsIsSent() throws Exception {
		start(port);
		ServerMessenger messenger = new ServerMessenger(phone.midlet);
		messenger.setSubno(subno);
		// The request is queued before start, and the test checks that the first wait does not
		// lose it.
		messenger.enqueue("rtg", "code=101", "http://localhost:" + port + "/score/rtg", false);
		messenger.start();
		Phone.waitFor("the queued request", () -> received("rtg " + subno));
		messenger.terminate();
	}

	@Test
	public void aNewUserNeedsTenDigitsAndThenPlays() throws Exception {
		GameCanvas lobby = lobby(port);
		phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_USER_INFO, GameCanvas.state);
		phone.press('2', '2', '3');
		phone.press(Phone.DOWN);
		// Nine digits give the length error on submit, and a tenth digit clears it.
		phone.press('5', '5', '5', '1', '2', '3', '4', '5', '6');
		phone.press(Phone.SOFT_LEFT);
		assertEquals("Phone number must be exactly 10 digits long.", GameCanvas.errorMessage);
		phone.press('0');
		assertNull(GameCanvas.errorMessage);
		assertEquals(GameCanvas.STATE_USER_INFO, GameCanvas.state);
		phone.press('7', '*', '8');
		assertEquals("BD", lobby.nameField.getText());
		assertEquals("5551234568", lobby.phoneField.getText());
		phone.press(Phone.SOFT_LEFT);
		phone.waitForGameScreen();
		assertTrue(received("cnu " + subno + " name=BD&phone=5551234568"));
	}

	@Test
	public void backLeavesTheNewUserForm() throws Exception {
		lobby(port);
		phone.press(Phone.FIRE, '2', Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		assertNull(GameCanvas.userName);
	}

	@Test
	public void aKnownSubscriberIsWelcomedBack() throws Exception {
		welcomeBack("Zed");
		assertEquals("Zed", GameCanvas.userName);
		assertTrue(received("getPN " + subno) || received("sta " + subno));
	}

	@Test
	public void theGameRoomShowsLeadersRatesRecommendsAndStats() throws Exception {
		welcomeBack("Ann");
		GameScreen screen = reachMenu();
		// With the game room on, the menu is 13, 14, 4, 22, GAME_ROOM, 11, so four DOWN presses
		// reach the game room at index 4.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		Phone.waitFor("the game room", () -> phone.current() instanceof GameCanvas);
		GameCanvas room = (GameCanvas) phone.current();
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

		// Before any score has been posted, the stats screen has no stats and shows no error.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_STATS, GameCanvas.state);
		assertNull(room.playerStats);
		assertNull(GameCanvas.errorMessage);
		phone.press(Phone.SOFT_RIGHT);

		// Seven scores with a lowest of 10, a highest of 70 and an average of 280 / 7 = 40.
		for (int score : new int[] { 30, 70, 10, 20, 40, 50, 60 })
			send("ptsc", "code=101&altName=Ann&score=" + score + "&sgcode=1");
		phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_LEADERBOARD, GameCanvas.state);
		Vector rows = room.leaderboardRows;
		// Every row but the last is in non-increasing score order. The last row is the player's
		// own best.
		assertTrue(rows.size() >= 8);
		int previous = Integer.MAX_VALUE;
		for (int i = 0; i < rows.size() - 1; i++) {
			int score = (Integer) ((Hashtable) rows.elementAt(i)).get("score");
			assertTrue(score <= previous);
			previous = score;
		}
		Hashtable own = (Hashtable) rows.lastElement();
		assertEquals("Ann", own.get("name"));
		assertEquals(70, own.get("score"));
		phone.press(Phone.DOWN);
		assertEquals(1, room.scrollOffset);
		phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

		// The rating sent is 7, and the request must carry it.
		phone.press(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(GameCanvas.STATE_RATED, GameCanvas.state);
		assertTrue(received("rg " + subno + " code=101&rating=7"));
		phone.press(Phone.FIRE);

		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_RECOMMENDED, GameCanvas.state);
		assertTrue(received("rtg " + subno));
		phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_STATS, GameCanvas.state);
		assertEquals("7", room.playerStats.get("gamesPlayed"));
		assertEquals(10, ((Hashtable) room.playerStats.get("lowScore")).get("score"));
		assertEquals("40", room.playerStats.get("avgScore"));

		phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitFor("the game screen", () -> phone.current() == screen);
		assertEquals(GameScreen.STATE_MENU, screen.state);
	}

	@Test
	public void aScoreIsPostedAfterAGameOnlyWhenThePlayerSaysYes() throws Exception {
		welcomeBack("Bob");
		GameScreen screen = reachMenu();
		// Two games are played: the first post prompt is answered with SOFT_RIGHT and the second
		// with SOFT_LEFT. Exactly one score post is expected.
		for (int answer : new int[] { Phone.SOFT_RIGHT, Phone.SOFT_LEFT }) {
			phone.press(Phone.FIRE);
			phone.hold(Phone.RIGHT);
			// A score of 6 means the player has walked 48 pixels past the start.
			Phone.waitFor("some ground", () -> screen.score >= 6);
			phone.release(Phone.RIGHT);
			// After '#', two DOWN presses reach the pause menu's third entry, item 9, which ends
			// the game. The last FIRE leaves the end screen, and that opens the post prompt.
			phone.press('#', Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
			Phone.waitFor("the post prompt", () -> GameCanvas.state == GameCanvas.STATE_POST_PROMPT);
			phone.press(answer);
		}
		assertEquals(1, requests.stream().filter(request -> request.startsWith("ptsc " + subno)).count());
		assertTrue(received("ptsc " + subno + " code=101&altName=Bob&b=0&e=0&score=" + screen.score + "&sgcode=1"));
		assertEquals(GameCanvas.STATE_LEADERBOARD, GameCanvas.state);
		assertEquals(screen.score, ((Hashtable) ((GameCanvas) phone.current()).leaderboardRows.firstElement()).get("score"));
		phone.press(Phone.FIRE);
		Phone.waitFor("the game screen", () -> phone.current() == screen);
	}

	@Test
	public void quitInTheLobbyTellsTheServiceAndEnds() throws Exception {
		lobby(port);
		phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the MIDlet to end", phone::ended);
		assertTrue(received("spa " + subno + " code=101"));
	}
}
