/*
 * Plays a run through Phone: startPlay reaches the English title and two FIRE presses enter play.
 * The tests check camera scrolling and scoring, that pause freezes the player's animation, ending
 * a run, the key mask after a hold ends, sprite mirroring and bullet removal.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
	/**
	 * MIDP key codes for number keys equal their characters, so these are 48 and 35.
	 */
	private static final int KEY_NUM0 = '0', KEY_POUND = '#';

	private Phone phone;
	private GameScreen screen;

	@After
	public void close() {
		phone.close();
	}

	private void startPlay() throws Exception {
		phone = Phone.startGame();
		screen = phone.toTitle(0);
		// The first FIRE leaves the title and the second picks the first menu item.
		phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(GameScreen.STATE_PLAY, screen.state);
	}

	@Test
	public void runningScrollsAndScoresPauseFreezesAndEndShowsTheScore() throws Exception {
		startPlay();
		int scrollX = TileCanvas.scrollX;
		phone.hold(Phone.RIGHT);
		Phone.waitFor("the camera to follow", () -> screen.cameraX >= 16);
		phone.release(Phone.RIGHT);
		// The score is the distance run past x = 16 in steps of 8: worldX 56 gives (56 - 16) / 8 =
		// 5.
		assertEquals((screen.player.worldX - 16) / 8, screen.score);
		assertTrue(screen.score > 0);
		assertNotEquals(scrollX, TileCanvas.scrollX);

		phone.press(KEY_POUND);
		assertEquals(GameScreen.STATE_PAUSED, screen.state);
		int frame = screen.player.frameIndex, countdown = screen.player.frameCountdown;
		// settle waits 120 ms, more than two 50 ms ticks, so a running game would have moved the
		// frame or its countdown.
		Phone.settle();
		assertEquals(frame, screen.player.frameIndex);
		assertEquals(countdown, screen.player.frameCountdown);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(GameScreen.STATE_PLAY, screen.state);

		int score = screen.score;
		// SOFT_RIGHT, two DOWN and FIRE choose the entry that ends the run; the score must carry
		// over unchanged into STATE_END.
		phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameScreen.STATE_END, screen.state);
		assertEquals(score, screen.score);
		phone.press(Phone.FIRE);
		assertEquals(GameScreen.STATE_MENU, screen.state);
	}

	@Test
	public void theHoldAfterADoublePressOfDownEndsAndLetsTheKeysGo() throws Exception {
		startPlay();
		phone.press(Phone.DOWN);
		phone.hold(Phone.RIGHT);
		phone.release(Phone.RIGHT);
		// After the hold ends (holdState below 0), keyMask must be clear, and a later LEFT must
		// still set a bit and clear it on release.
		Phone.waitFor("the hold to end", () -> TileCanvas.holdState < 0);
		assertEquals(0, screen.keyMask);
		phone.hold(Phone.LEFT);
		assertNotEquals(0, screen.keyMask);
		phone.release(Phone.LEFT);
		assertEquals(0, screen.keyMask);
	}

	@Test
	public void facingLeftMirrorsThePlayerAndABulletIsDroppedOnceOutOfView() throws Exception {
		startPlay();
		phone.hold(Phone.LEFT);
		// 256 is the flag value while facing left; facing right again gives 0.
		assertEquals(256, screen.player.tileFlags);
		phone.release(Phone.LEFT);
		phone.press(Phone.RIGHT);
		assertEquals(0, screen.player.tileFlags);

		phone.press(KEY_NUM0);
		// KEY_NUM0 fires one bullet, which must leave the list once out of view; waitFor fails
		// after 10 s.
		assertEquals(1, screen.bullets.size());
		Phone.waitFor("the bullet to leave the view", () -> screen.bullets.isEmpty());
	}
}
