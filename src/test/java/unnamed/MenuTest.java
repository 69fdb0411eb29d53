/*
 * Drives the game screen through a headless emulator using Phone, and checks GameScreen's state,
 * soft key labels, scroll offset, music player state and drawn pixels after each key press. Each
 * test starts the MIDlet, picks a language row on the language menu and waits for the main menu in
 * reachMenu. Phone.start clears the static state an earlier MIDlet left, and close ends the MIDlet
 * after each test. Private fields of MidiPlayer and StyledFont are read through reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
	/**
	 * Rows down the language menu: toTitle presses DOWN this many times, then FIRE.
	 */
	private static final int ENGLISH = 0, GERMAN = 4;

	private Phone phone;
	private GameScreen screen;

	@After
	public void close() {
		phone.close();
	}

	/** Picks a language on the language menu and goes on from the title to the main menu. */
	private void reachMenu(int language) throws Exception {
		phone = Phone.startGame();
		screen = phone.toTitle(language);
		phone.press(Phone.RIGHT);
		// waitFor polls every settle period and fails the test after 10 s.
		Phone.waitFor("the menu", () -> screen.state == GameScreen.STATE_MENU);
	}

	private String[] menu() {
		// Maps each menu item id through getString, giving the labels in the order shown.
		String[] labels = new String[screen.menuItems.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = screen.getString(screen.menuItems[i]);
		return labels;
	}

	/**
	 * Assumes the selection is on the first item, as right after reachMenu; item rows of DOWN,
	 * then the left soft key selects.
	 */
	private void open(int item) {
		for (int i = 0; i < item; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void mainMenuIsInTheChosenLanguage() throws Exception {
		reachMenu(GERMAN);
		assertArrayEquals(new String[] { "Spielen", "Anleitungen", "Ton", "\u00DCber", "Verlassen" }, menu());
		// Index 1 is the left soft key's command and index 0 the right one's, as the SOFT_LEFT and
		// SOFT_RIGHT presses in the tests below confirm.
		assertEquals("Ausw\u00E4hlen", screen.softKeyCommands[1].getLabel());
		assertEquals("Verlassen", screen.softKeyCommands[0].getLabel());
		// UP on the first of five items wraps to the last, index 4.
		phone.press(Phone.UP);
		assertEquals(4, screen.selected);
	}

	@Test
	public void instructionsScrollByOneRowAndBackReturns() throws Exception {
		reachMenu(GERMAN);
		open(1);
		assertEquals(GameScreen.STATE_INSTRUCTIONS, screen.state);
		assertEquals("Zur\u00FCck", screen.softKeyCommands[0].getLabel());
		// One DOWN scrolls one font row, so two give 2 * row; three UP presses stop at 0 instead
		// of going to -row.
		int row = TileCanvas.font.getHeight();
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2 * row, screen.textPanel.getScrollOffset());
		phone.press(Phone.UP, Phone.UP, Phone.UP);
		assertEquals(0, screen.textPanel.getScrollOffset());
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameScreen.STATE_MENU, screen.state);
	}

	private int playerState() throws Exception {
		Field field = MidiPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		// Returns the MIDP media Player state, such as STARTED or PREFETCHED.
		return ((Player) field.get(screen.music)).getState();
	}

	@Test
	public void soundTogglesAndFollowsTheScreenBeingHidden() throws Exception {
		reachMenu(ENGLISH);
		// Music plays on reaching the menu; item 2 turns sound off, leaving the player PREFETCHED,
		// and FIRE turns it back on.
		assertEquals(Player.STARTED, playerState());
		open(2);
		assertFalse(screen.soundOn);
		assertEquals(Player.PREFETCHED, playerState());
		phone.press(Phone.FIRE);
		assertTrue(screen.soundOn);
		assertEquals(Player.STARTED, playerState());

		// Showing another Displayable hides the canvas; the music is expected to suspend and to go
		// on once the screen is current again, so both steps poll rather than assert at once.
		Display.getDisplay(phone.midlet).setCurrent(new Form("other"));
		Phone.waitFor("the music to stop", () -> screen.music.isSuspended());
		assertEquals(Player.PREFETCHED, playerState());
		Display.getDisplay(phone.midlet).setCurrent(screen);
		Phone.waitFor("the music to go on", () -> !screen.music.isSuspended());
		assertEquals(Player.STARTED, playerState());
	}

	@Test
	public void aboutShowsTheTitleAndBackReturns() throws Exception {
		reachMenu(ENGLISH);
		open(3);
		assertEquals(GameScreen.STATE_ABOUT, screen.state);
		assertEquals("Back", screen.softKeyCommands[0].getLabel());
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameScreen.STATE_MENU, screen.state);
	}

	@Test
	public void exitNoReturnsAndYesEndsWhereNoOtherTitlesAreOffered() throws Exception {
		reachMenu(GERMAN);
		// SOFT_RIGHT on the menu opens the exit prompt, and a second SOFT_RIGHT, the No answer,
		// returns; open(4) reaches the same prompt through the last item, and SOFT_LEFT answers
		// Yes, ending the MIDlet with no offer screen in German.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameScreen.STATE_EXIT, screen.state);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameScreen.STATE_MENU, screen.state);
		open(4);
		assertEquals(GameScreen.STATE_EXIT, screen.state);
		phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", phone::ended);
	}

	private int textColor() throws Exception {
		Field field = StyledFont.class.getDeclaredField("textColor");
		field.setAccessible(true);
		// Read from the font shared through TileCanvas.font.
		return field.getInt(TileCanvas.font);
	}

	/** Whether any white pixel lies in the panel's rows between its top and bottom bars. */
	private boolean whiteInOfferPanel() {
		int bar = TileCanvas.font.getHeight(), width = screen.getWidth();
		// The panel is taken as the middle half of the screen height, less a font-high bar at top
		// and bottom; with a 320-pixel screen and a 16-pixel font, top = 80 + 16 = 96 and rows =
		// 160 - 32 = 128.
		int top = screen.getHeight() / 4 + bar, rows = screen.getHeight() / 2 - 2 * bar;
		int[] pixels = new int[width * rows];
		TileCanvas.viewImage.getRGB(pixels, 0, width, 0, top, width, rows);
		// Alpha is masked off, so any fully white RGB counts.
		for (int pixel : pixels)
			if ((pixel & 0xFFFFFF) == 0xFFFFFF)
				return true;
		return false;
	}

	@Test
	public void exitYesInEnglishOffersOtherTitlesAndNoJustQuits() throws Exception {
		reachMenu(ENGLISH);
		open(1);
		// After the instructions, SOFT_RIGHT returns to the menu, where the font's text color must
		// be white, the color whiteInOfferPanel looks for.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		assertEquals(GameScreen.STATE_MENU, screen.state);
		assertEquals(0xFFFFFF, textColor());
		// SOFT_RIGHT opens the exit prompt and FIRE answers Yes; in English this shows the other
		// titles, scrolled to the top.
		phone.press(Phone.SOFT_RIGHT, Phone.FIRE);
		assertEquals(GameScreen.STATE_OTHER_TITLES, screen.state);
		assertEquals(0, screen.textPanel.getScrollOffset());
		assertTrue(whiteInOfferPanel());
		assertEquals("Yes", screen.softKeyCommands[1].getLabel());
		assertEquals("No, just quit", screen.softKeyCommands[0].getLabel());
		// SOFT_RIGHT is the "No, just quit" command, which ends the MIDlet.
		phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the MIDlet to end", phone::ended);
	}
}
