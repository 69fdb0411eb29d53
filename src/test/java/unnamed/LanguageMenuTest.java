/*
 * Checks the language menu at start-up: its soft key labels, a pause and resume of the MIDlet
 * keeping the same screen, choosing French through to the title, and quitting from the menu. Also
 * checks that AppManager.isCached prepares a canvas full screen only on its first call.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import game.net.AppManager;
import game.net.SelectionCanvas;

public class LanguageMenuTest {
	private Phone phone;

	@After
	public void close() {
		phone.close();
	}

	private GameScreen startOnTheLanguageMenu() throws Exception {
		phone = Phone.startGame();
		return phone.screen();
	}

	@Test
	public void startShowsTheLanguageMenuAndAResumeKeepsIt() throws Exception {
		GameScreen screen = startOnTheLanguageMenu();
		assertEquals(GameScreen.STATE_LANGUAGE, screen.state);
		assertFalse(screen.languageMenu.isLanguageChosen());
		// Index 0 is the back key and index 1 the ok key, with labels in the language highlighted
		// on the menu.
		assertEquals("EXIT", screen.softKeyCommands[0].getLabel());
		assertEquals("SELECT", screen.softKeyCommands[1].getLabel());

		phone.midlet.pauseApp();
		phone.midlet.startApp();
		Phone.settle();
		// A resume must reuse the existing game screen and keep it shown.
		assertSame(screen, phone.midlet.gameScreen);
		assertSame(screen, phone.current());
	}

	@Test
	public void downThenSelectLoadsFrench() throws Exception {
		GameScreen screen = startOnTheLanguageMenu();
		phone.press(Phone.UP, Phone.DOWN);
		assertEquals("SORTIR", screen.softKeyCommands[0].getLabel());
		assertEquals("CHOISIR", screen.softKeyCommands[1].getLabel());
		phone.press(Phone.FIRE);
		Phone.waitFor("French", screen.languageMenu::isLanguageChosen);
		assertEquals("Chargement...", screen.getString(3));
		Phone.waitFor("the title", () -> screen.state == GameScreen.STATE_TITLE);
	}

	@Test
	public void exitSoftKeyEndsTheMidlet() throws Exception {
		GameScreen screen = startOnTheLanguageMenu();
		// The exit key ends the MIDlet, stops the game loop and leaves no language chosen.
		phone.press(Phone.DOWN, Phone.SOFT_RIGHT);
		Phone.waitFor("the MIDlet to end", phone::ended);
		assertFalse(GameScreen.running);
		assertFalse(screen.languageMenu.isLanguageChosen());
	}

	@Test
	public void aCanvasIsPreparedFullScreenOnce() throws Exception {
		startOnTheLanguageMenu();
		// A second, unprepared canvas gives the height to compare with, since full screen mode
		// makes the prepared one taller.
		Canvas canvas = new SelectionCanvas(0, 1, false);
		Canvas plain = new SelectionCanvas(0, 1, false);
		assertFalse(AppManager.isCached(canvas));
		assertTrue(canvas.getHeight() > plain.getHeight());
		// The second call finds the canvas already prepared and returns true.
		assertTrue(AppManager.isCached(canvas));
	}
}
