/*
 * The game canvas, run by its own thread. Each pass of run empties the key queue through
 * handleKey, finishes a pending language load, steps play with tick and then draws with render.
 * The value of state picks the screen. enterMenu, enterQuestion, startPlay, enterPause and
 * resumePlay each set state and the soft key labels together, so the two always change as one.
 * During play, keyPressed changes the TileCanvas key mask on the event thread and records newly
 * pressed bits in latchedKeys for tick to use. Other keys and commands wait in pendingKeys until
 * the game thread handles them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.net.AppManager;
import game.net.SelectionCanvas;

/**
 * The game canvas: language menu, title, menus, instructions, about, the exit question and play
 * on the tile engine. Keys are queued and handled on the game's own thread, which runs while
 * running is true.
 */
public class GameScreen extends TileCanvas implements Runnable {
	/**
	 * Static and checked at each pass of run and of its key loop. Once it is false, the loop ends,
	 * the current frame is not drawn and the music is released.
	 */
	public static boolean running = true;

	// Still screens are 8 and below, play lies in 11-39 and paused is 51.
	public static final int STATE_LANGUAGE = 0;
	public static final int STATE_TITLE = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_INSTRUCTIONS = 3;
	public static final int STATE_ABOUT = 4;
	public static final int STATE_EXIT = 5;
	public static final int STATE_OTHER_TITLES = 6;
	public static final int STATE_END = 7;
	public static final int STATE_PLAY = 20;
	public static final int STATE_PAUSED = 51;

	/** Menu entry of the game room, which has no string table id. */
	public static final int GAME_ROOM = -1;

	/**
	 * flagShifts returns this same array, not a copy, so any change a caller makes shows here as
	 * well.
	 */
	private static final int[] FLAG_SHIFTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 0, 0, 9, 8 };

	/** Frames of the player, 2x3 tiles each: stand, stride, crouch, jump. */
	private static final short[] PLAYER_TILES = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0 };
	/**
	 * These animations are passed to TileSprite.setAnimation, and each ends in -1.
	 */
	private static final byte[] STAND = { 0, 8, 0, -1 };
	private static final byte[] RUN = { 0, 4, 1, 4, 0, -1 };
	private static final byte[] CROUCH = { 2, 8, 2, -1 };
	private static final byte[] JUMP = { 3, 8, 3, -1 };
	private static final byte[] BULLET = { 0, 2, 1, 2, 0, -1 };

	/**
	 * Ground tiles are 8 pixels square. loadTiles reads 64 indices for each tile, and drawGround
	 * fills rows 12 to 14.
	 */
	private static final int GROUND_TILE = 1;
	private static final int GROUND_ROW = 12;
	/**
	 * Width of the play field in pixels. It bounds the player, the camera, the bullets and the
	 * wrapped drawing.
	 */
	private static final int FIELD = 120;
	private static final int START_X = 16;
	/**
	 * 12 * 8 - 24 = 72: the y at which the three-tile (24 pixel) tall player stands on ground row
	 * 12.
	 */
	private static final int STAND_Y = GROUND_ROW * 8 - 24;

	/**
	 * Index 0 holds slot 1, the back key, and index 1 holds slot 2, the ok key. commandAction
	 * tells the two apart by comparing against index 0.
	 */
	public Command[] softKeyCommands = new Command[2];
	/** The bullet: a 2x2 sprite of two frames whose tiles 1-3 and 5-7 mirror tiles 0 and 4. */
	public short[] mirroredTileSet = { 3, 3, 3, 3, 4, 4, 4, 4 };
	/**
	 * World x of the field's left edge. It only grows, by 2 at a time, as the player passes the
	 * middle of the field.
	 */
	public int cameraX = 0;
	public int cameraY = 0;

	public LanguageMenu languageMenu;
	public MidiPlayer music = new MidiPlayer();
	public RichTextPanel textPanel = new RichTextPanel();
	/**
	 * The string ids of the entries in the shown menu, or GAME_ROOM. selected indexes into this
	 * array, and both are reset together.
	 */
	public int[] menuItems;
	public int selected;
	public boolean soundOn = true;

	public TileSprite player;
	/**
	 * Parallel to bulletSpeeds. The {dx, dy} pair at index i belongs to the bullet at index i, so
	 * the two vectors must always be added to and removed from together.
	 */
	public Vector bullets = new Vector();
	public Vector bulletSpeeds = new Vector();
	public int score;
	public boolean autofire;
	public boolean facingLeft;
	public int velocityY;
	/**
	 * Bits that were newly set in keyMask since the last tick. Because of this, a press and a
	 * release that both fall between two ticks still count once.
	 */
	public int latchedKeys;
	/**
	 * Ticks left before the next shot may be fired.
	 */
	private int fireCooldown;
	private short groundTile;

	private Image titleImage;
	/**
	 * Set when a language is chosen, on either the event or the game thread. run then calls load
	 * on the game thread.
	 */
	private boolean loading;
	private Vector pendingKeys = new Vector();

	public static int[] flagShifts() {
		return FLAG_SHIFTS;
	}

	public GameScreen(UMidlet midlet) {
		super(0, 0);
		this.midlet = midlet;
		// The view is two thirds of the canvas, rounded: for example a 240x320 canvas gives
		// (480+2)/3 = 160 by (640+2)/3 = 214.
		createView((getWidth() * 2 + 2) / 3, (getHeight() * 2 + 2) / 3);
		languageMenu = new LanguageMenu(this);
	}

	/**
	 * Slot 1 is the right (back) soft key and slot 2 the left (ok) one. A label of one space hides
	 * the key.
	 */
	public void setSoftKeyLabel(int slot, String label) {
		Command command = new Command(label, slot == 1 ? Command.BACK : Command.OK, 1);
		softKeyCommands[slot - 1] = command;
		addCommand(command);
		// Still screens are drawn only when needsRedraw is set, so a new label needs this to
		// appear.
		needsRedraw = true;
	}

	private void setSoftKeys(int left, int right) {
		// A negative string id shows the key as a single space, which hides it.
		setSoftKeyLabel(2, left < 0 ? " " : getString(left));
		setSoftKeyLabel(1, right < 0 ? " " : getString(right));
	}

	public String getString(int id) {
		return languageMenu.getString(id);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == null)
			return;
		// On the language menu, commands go straight to the menu on the event thread. If
		// handleSoftKey returns false the game quits. If a language is now chosen, run is asked to
		// load it.
		if (state == STATE_LANGUAGE) {
			if (!languageMenu.handleSoftKey(c.getLabel()))
				quit();
			else if (languageMenu.isLanguageChosen())
				loading = true;
			return;
		}
		// The command in index 0, the back key, becomes KEY_SOFTKEY2 and any other command becomes
		// KEY_SOFTKEY1. This lets handleKey treat soft keys like key codes.
		pendingKeys.addElement(new Integer(c == softKeyCommands[0] ? KEY_SOFTKEY2 : KEY_SOFTKEY1));
	}

	public void keyPressed(int key) {
		if (isPlaying()) {
			int before = keyMask;
			super.keyPressed(key);
			// Only the bits this press added are latched. For example, with keyMask 0x10 before
			// the press and 0x30 after, 0x20 is latched.
			latchedKeys |= keyMask & ~before;
		} else {
			pendingKeys.addElement(new Integer(key));
		}
	}

	public void keyReleased(int key) {
		if (isPlaying())
			super.keyReleased(key);
	}

	public boolean isPlaying() {
		// Covers states 11 to 39, which includes STATE_PLAY (20). Paused (51) falls outside, so
		// keys there are queued and handled as a menu.
		return state > 10 && state < 40;
	}

	/** Pauses play; does nothing elsewhere. */
	public void pause() {
		if (isPlaying())
			enterPause();
	}

	public void showNotify() {
		music.unsuspend();
		// Forces the next render, since still screens are otherwise skipped.
		needsRedraw = true;
		super.showNotify();
	}

	public void hideNotify() {
		music.suspend();
		super.hideNotify();
	}

	public void run() {
		while (running) {
			// Frames aim at 50 ms. After 15 ms of work the thread sleeps 35 ms, and after 60 ms of
			// work it still sleeps 10 ms.
			long start = System.currentTimeMillis();
			// Every queued key is handled before the frame. The running check stops handling once
			// a key has quit the game.
			while (running && pendingKeys.size() > 0) {
				int key = ((Integer) pendingKeys.elementAt(0)).intValue();
				pendingKeys.removeElementAt(0);
				handleKey(key);
			}
			if (loading)
				load();
			if (isPlaying())
				tick();
			if (running)
				render();
			try {
				Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
		music.release();
	}

	private void handleKey(int key) {
		needsRedraw = true;
		// The language menu also takes queued keys, and choosing a language here starts the load
		// on the next pass.
		if (state == STATE_LANGUAGE) {
			languageMenu.handleKey(key);
			if (languageMenu.isLanguageChosen())
				loading = true;
			return;
		}
		int action = 0;
		try {
			// getGameAction may throw for codes that have no game action, such as the soft keys;
			// action then stays 0.
			action = getGameAction(key);
		} catch (Exception e) {
		}
		boolean up = key == KEY_NUM2 || action == UP;
		boolean down = key == KEY_NUM8 || action == DOWN;
		boolean select = key == KEY_SOFTKEY1 || key == KEY_NUM5 || action == FIRE;
		boolean back = key == KEY_SOFTKEY2;

		if (state == STATE_TITLE) {
			enterMenu();
		} else if (state == STATE_MENU || state == STATE_PAUSED) {
			// Selection wraps around. With five entries, UP from entry 0 gives (0 + 5 - 1) % 5 =
			// 4.
			if (up)
				selected = (selected + menuItems.length - 1) % menuItems.length;
			else if (down)
				selected = (selected + 1) % menuItems.length;
			else if (back && state == STATE_MENU)
				enterQuestion(STATE_EXIT);
			else if (back)
				resumePlay();
			else if (select)
				choose(menuItems[selected]);
		} else if (state == STATE_INSTRUCTIONS) {
			// Instructions scroll by one font row for each key press.
			int row = font.getHeight();
			if (up)
				textPanel.setScrollOffset(textPanel.getScrollOffset() - row);
			else if (down)
				textPanel.setScrollOffset(textPanel.getScrollOffset() + row);
			else if (back)
				enterMenu();
		} else if (state == STATE_ABOUT) {
			if (back)
				enterMenu();
		} else if (state == STATE_EXIT) {
			if (back) {
				enterMenu();
			} else if (select) {
				// If string 24 exists, the game asks about other titles before ending; if it does
				// not, the game quits at once.
				if (getString(24) != null)
					enterQuestion(STATE_OTHER_TITLES);
				else
					quit();
			}
		} else if (state == STATE_OTHER_TITLES) {
			if (back) {
				quit();
			} else if (select) {
				// The music is freed before the catalog takes over the display.
				music.release();
				SelectionCanvas.launch(0, 10, true);
			}
		} else if (state == STATE_END) {
			// Any key leaves the end screen. The menu is set up first, then the MIDlet is handed
			// the final score.
			enterMenu();
			((UMidlet) midlet).showPostPrompt(score);
		} else if (isPlaying() && back) {
			enterPause();
		}
	}

	/**
	 * Item values are the string ids used as menu labels. 13 starts play, 14 shows instructions
	 * (text 16), 4 toggles sound, 22 shows about, 11 asks before exit, 8 resumes, 9 ends the game,
	 * and GAME_ROOM opens the game room.
	 */
	private void choose(int item) {
		if (item == 13) {
			startPlay();
		} else if (item == 14) {
			state = STATE_INSTRUCTIONS;
			// The panel stops one font row plus 3 pixels above the bottom, which leaves room for
			// the soft keys.
			textPanel.setText(font, getString(16), 0, 0, getWidth(), getHeight() - font.getHeight() - 3, true);
			textPanel.setScrollOffset(0);
			setSoftKeys(-1, 10);
		} else if (item == 4) {
			soundOn = !soundOn;
			// Sound is switched on or off at once only from the main menu. From pause the music
			// stays paused, and resumePlay starts it again only if soundOn is true.
			if (state == STATE_MENU) {
				if (soundOn)
					music.resume();
				else
					music.pause();
			}
		} else if (item == 22) {
			state = STATE_ABOUT;
			setSoftKeys(-1, 10);
		} else if (item == 11) {
			enterQuestion(STATE_EXIT);
		} else if (item == 8) {
			resumePlay();
		} else if (item == 9) {
			state = STATE_END;
			setSoftKeys(-1, -1);
			playTrack(0);
		} else if (item == GAME_ROOM) {
			((UMidlet) midlet).showGameMenu();
		}
	}

	/** Loads the chosen language's art and music while "Loading..." shows, then the title. */
	private void load() {
		// The flag is cleared first so the load runs once. Because loading is still the state's
		// cause, render draws the loading screen before the slow work starts.
		loading = false;
		render();
		long start = System.currentTimeMillis();
		try {
			// The image's resource name comes from string 18 of the chosen language. If it fails
			// to load, the image is left null and the title is drawn without it.
			titleImage = Image.createImage("/" + getString(18));
		} catch (Exception e) {
			titleImage = null;
		}
		loadTiles();
		music.setResources(new String[] { "menu.mid", "play.mid" });
		playTrack(0);
		// The loading screen stays up for at least 500 ms in total, counted from before the art
		// was read.
		while (System.currentTimeMillis() - start < 500) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		state = STATE_TITLE;
		setSoftKeys(-1, -1);
	}

	/** The tile resource: a palette (count, then RGB ints) and tiles (count, then 64 indices each), both from 1. */
	private void loadTiles() {
		// If reading fails partway, the stack trace is printed and the palette and tiles read so
		// far are kept.
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/tiles.dat"));
			int colours = in.readUnsignedByte();
			for (int i = 1; i <= colours; i++)
				setPaletteEntry(i, in.readInt());
			int tiles = in.readUnsignedByte();
			byte[] data = new byte[64];
			for (int i = 1; i <= tiles; i++) {
				in.readFully(data);
				setTileData(i, data);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Encoded even when reading failed, so drawGround always has a tile value.
		groundTile = encodeTile(0, false, 0, false, false, GROUND_TILE);
	}

	private void playTrack(int index) {
		// The current track is released before each new one. It is only resumed when sound is on.
		music.release();
		if (soundOn)
			music.resume();
		music.play(index, true);
	}

	private void enterMenu() {
		state = STATE_MENU;
		selected = 0;
		// The game room entry sits just before exit. This makes it index 4 when shown, and exit
		// index 4 or 5.
		if (UMidlet.gameRoomOn)
			menuItems = new int[] { 13, 14, 4, 22, GAME_ROOM, 11 };
		else
			menuItems = new int[] { 13, 14, 4, 22, 11 };
		setSoftKeys(12, 11);
	}

	private void enterQuestion(int question) {
		state = question;
		if (question == STATE_EXIT) {
			setSoftKeys(19, 20);
		} else {
			setSoftKeys(19, 23);
			// The text is centred and takes the middle half of the screen, starting a quarter of
			// the way down.
			textPanel.setText(font, "<align=c>" + getString(24), 0, getHeight() / 4, getWidth(), getHeight() / 2, true);
			textPanel.setScrollOffset(0);
		}
	}

	private void startPlay() {
		state = STATE_PLAY;
		setSoftKeys(-1, 7);
		playTrack(1);
		cameraX = 0;
		score = 0;
		autofire = false;
		facingLeft = false;
		velocityY = 0;
		keyMask = 0;
		latchedKeys = 0;
		// -999 marks no key hold, which keeps the hold count in tick from starting.
		holdState = -999;
		bullets.removeAllElements();
		bulletSpeeds.removeAllElements();
		resetScroll();
		subX = 0;
		subY = 0;
		// The buffer is cleared to black, and ground is then drawn into every column the loop
		// counts.
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, getBufferWidth(), getBufferHeight());
		for (int column = 0; column < getBufferWidth() / 12; column++)
			drawGround(column);
		player = new TileSprite(this, this, 2, 3, PLAYER_TILES);
		player.setPosition(START_X, STAND_Y);
		player.setAnimation(STAND);
	}

	/** Draws the ground in one column of the buffer, counted from the view's origin. */
	private void drawGround(int column) {
		for (int row = GROUND_ROW; row < GROUND_ROW + 3; row++)
			drawTile(groundTile, (short) column, (short) row);
	}

	private void enterPause() {
		state = STATE_PAUSED;
		// Keys are cleared so that nothing held carries into the pause menu. The menu offers
		// resume (8), sound (4) and end (9).
		keyMask = 0;
		holdState = -999;
		menuItems = new int[] { 8, 4, 9 };
		selected = 0;
		music.pause();
		setSoftKeys(12, 8);
	}

	private void resumePlay() {
		state = STATE_PLAY;
		keyMask = 0;
		// Clears the press that chose Resume so that tick does not act on it.
		latchedKeys = 0;
		setSoftKeys(-1, 7);
		if (soundOn)
			music.resume();
	}

	/** One step of play. */
	private void tick() {
		// Latched bits are used once per tick. keys combines the held keys with those pressed
		// since the last tick.
		int pressed = latchedKeys;
		latchedKeys = 0;
		int keys = keyMask | pressed;

		// TileCanvas holds the keys after a double press of DOWN; the hold lasts three ticks.
		if (holdState >= 0 && ++holdState > 2) {
			holdState = -999;
			keyMask = 0;
			prevKeyMask = 0;
		}
		// Only a fresh press pauses or toggles autofire, so holding the key does not repeat the
		// action.
		if ((pressed & 0x800) != 0) {
			enterPause();
			return;
		}
		if ((pressed & 0x400) != 0)
			autofire = !autofire;

		// The player is on the ground at or below the stand line with no vertical speed. Crouching
		// needs the ground and stops sideways movement.
		boolean onGround = player.worldY >= STAND_Y && velocityY == 0;
		boolean crouch = onGround && (keys & 0x8100) != 0;
		int dx = 0;
		if ((keys & 0x2092) != 0)
			dx = -2;
		else if ((keys & 0x4248) != 0)
			dx = 2;
		if (crouch)
			dx = 0;
		if (dx != 0)
			facingLeft = dx < 0;
		if (onGround && (keys & 0x10020) != 0) {
			// A jump starts at -7, and each tick adds 1 before moving. The player rises
			// 6+5+4+3+2+1 = 21 pixels, then falls back, and lands on the 13th tick when the speed
			// reaches 6.
			velocityY = -7;
			onGround = false;
		}

		// Keeps the 16-pixel-wide player inside the field: x stays between cameraX and cameraX +
		// 104.
		player.worldX = Math.max(cameraX, Math.min(cameraX + FIELD - 16, player.worldX + dx));
		if (!onGround) {
			velocityY++;
			player.worldY += velocityY;
			if (player.worldY >= STAND_Y) {
				player.worldY = STAND_Y;
				velocityY = 0;
			}
		}
		// Once the player is more than 52 pixels into the field, the camera and the buffer move 2
		// pixels. Every 8 pixels, a new ground column (FIELD / 8 = 15) is drawn at the right edge.
		if (player.worldX - cameraX > FIELD / 2 - 8) {
			cameraX += 2;
			scrollBy(-2, 0);
			if (cameraX % 8 == 0)
				drawGround(FIELD / 8);
		}
		// The score is the furthest 8-pixel step reached from the start. worldX 64 gives (64 - 16)
		// / 8 = 6, and Math.max stops the score from falling when the player walks back.
		score = Math.max(score, (player.worldX - START_X) / 8);

		// The flags are 256 while the player faces left and 0 otherwise.
		player.tileFlags = (short) (facingLeft ? 256 : 0);
		// Crouch comes first, then any airborne or moving vertical state, then running, then
		// standing.
		player.setAnimation(crouch ? CROUCH : !onGround || velocityY != 0 ? JUMP : dx != 0 ? RUN : STAND);

		// 0 fires, 1 and 3 fire up and 7 and 9 down on the diagonal; autofire fires on its own.
		int dy = (keys & 0x0A) != 0 ? -4 : (keys & 0x280) != 0 ? 4 : 0;
		boolean fire = (keys & 0x28B) != 0 || autofire;
		if (fireCooldown > 0)
			fireCooldown--;
		else if (fire && bullets.size() < 6) {
			fireCooldown = 5;
			TileSprite bullet = new TileSprite(this, this, 2, 2, mirroredTileSet);
			// A bullet starts 8 pixels ahead of the player in the facing direction, and 8 pixels
			// lower while crouching.
			bullet.setPosition(player.worldX + (facingLeft ? -8 : 8), player.worldY + (crouch ? 8 : 0));
			bullet.setAnimation(BULLET);
			bullets.addElement(bullet);
			bulletSpeeds.addElement(new int[] { facingLeft ? -4 : 4, dy });
		}
		// The loop walks backwards so that removing an element does not skip the next one. Both
		// parallel vectors are trimmed at the same index.
		for (int i = bullets.size() - 1; i >= 0; i--) {
			TileSprite bullet = (TileSprite) bullets.elementAt(i);
			int[] speed = (int[]) bulletSpeeds.elementAt(i);
			bullet.worldX += speed[0];
			bullet.worldY += speed[1];
			int x = bullet.worldX - cameraX;
			int y = bullet.worldY - cameraY;
			// A bullet is dropped once it is more than 16 pixels past any edge of the field.
			if (x < -16 || x > FIELD || y < -16 || y > FIELD) {
				bullets.removeElementAt(i);
				bulletSpeeds.removeElementAt(i);
			}
		}
	}

	private void render() {
		Graphics g = viewGraphics;
		// Still screens are redrawn only on demand, but during a load the screen is drawn on every
		// pass.
		boolean still = state <= 8 && !loading;
		if (still && !needsRedraw)
			return;
		needsRedraw = false;
		g.setClip(0, 0, viewWidth, viewHeight);
		int width = getWidth();
		int height = getHeight();
		int row = font.getHeight() + 2;

		if (state == STATE_LANGUAGE) {
			// The language menu is marked dirty so it paints fully whenever this screen redraws.
			languageMenu.markDirty();
			languageMenu.paint(g);
			repaintNow(0, 0);
			return;
		}
		if (state == STATE_PLAY || state == STATE_PAUSED) {
			drawWrapped(0, 0, FIELD, FIELD, 0, 0);
			// Animations advance once for each drawn frame, which includes frames while paused.
			player.advanceAnimation();
			for (int i = 0; i < bullets.size(); i++)
				((TileSprite) bullets.elementAt(i)).advanceAnimation();
			// Sets the clip back to the whole view after the field is drawn.
			g.setClip(0, 0, viewWidth, viewHeight);
			// The area below FIELD + FIELD / 2 = 180 pixels is painted black, and the score is
			// drawn there.
			int fieldBottom = FIELD + (FIELD >> 1);
			g.setColor(0);
			g.fillRect(0, fieldBottom, viewWidth, height - fieldBottom);
			drawCentered(String.valueOf(score), fieldBottom + 2);
			if (state == STATE_PAUSED)
				drawMenu(7, row * 2);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, viewWidth, viewHeight);
			if (state == STATE_TITLE) {
				int y = 8;
				if (titleImage != null) {
					g.drawImage(titleImage, width / 2, y, Graphics.TOP | Graphics.HCENTER);
					y += titleImage.getHeight() + 8;
				}
				drawCentered(getString(0), y);
				drawCentered(getString(1), y + row);
				drawCentered(getString(17), height - row * 3);
			} else if (state == STATE_MENU) {
				drawMenu(0, row);
			} else if (state == STATE_INSTRUCTIONS || state == STATE_OTHER_TITLES) {
				textPanel.markDirty();
				textPanel.paint(g);
				// After the panel paints, the font is set to white text with a black shadow, and
				// the screens drawn afterwards use these colours.
				font.setTextColor(0xFFFFFF);
				font.setShadowColor(0);
			} else if (state == STATE_ABOUT) {
				drawCentered(getString(0), height / 2 - row);
				drawCentered(getString(1), height / 2);
			} else if (state == STATE_EXIT) {
				drawCentered(getString(21), height / 2 - row);
			} else if (state == STATE_END) {
				drawCentered(getString(15), height / 2 - row);
				drawCentered(String.valueOf(score), height / 2);
			}
			// Soft key labels are drawn only on screens outside play and pause.
			drawSoftKeys(g);
		}
		repaintNow(0, 0);
	}

	private void drawMenu(int titleId, int y) {
		Graphics g = viewGraphics;
		int row = font.getHeight() + 2;
		drawCentered(getString(titleId), y);
		for (int i = 0; i < menuItems.length; i++) {
			y += row;
			// The selected row gets a red band across the full width, one row tall.
			if (i == selected) {
				g.setColor(0xC00000);
				g.fillRect(0, y, getWidth(), row);
			}
			drawCentered(menuLabel(menuItems[i]), y + 1);
		}
	}

	private String menuLabel(int item) {
		// The game room label is fixed text. The sound entry joins string 4 with string 5 or 6,
		// depending on soundOn.
		if (item == GAME_ROOM)
			return "Game Room";
		if (item == 4)
			return getString(4) + " " + getString(soundOn ? 5 : 6);
		return getString(item);
	}

	private void drawCentered(String text, int y) {
		// For example, text 60 pixels wide on a 160-pixel-wide canvas starts at x = 50.
		font.drawTextAligned(viewGraphics, text, (getWidth() - font.measureWidth(text)) / 2, y, 0);
	}

	/** Ends the MIDlet as Quit does. */
	private void quit() {
		// The music is freed before AppManager.setGameState(4) ends the MIDlet.
		music.release();
		AppManager.setGameState(4);
	}
}
