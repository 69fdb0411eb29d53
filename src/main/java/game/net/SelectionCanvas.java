/*
 * Shows records from AppManager.recordSource one at a time as full-screen images and lets the user
 * pick one of each record's labels or skip to the next record. With autoClose off, launch runs the
 * fetch on the calling thread and blocks until the canvas reaches state 3. With autoClose on, it
 * runs the fetch once per process on a new thread and ends the MIDlet when nothing more is shown.
 * run pulls records for pageIndex until one arrives or the attempts run out. keyPressed drives a
 * bottom menu whose last row restarts run in state 1 and whose other rows report the label through
 * setRecord.
 */
package game.net;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionCanvas extends Canvas implements Runnable,
		CommandListener {
	/**
	 * Set by the first autoClose launch and never cleared, so later autoClose launches return at
	 * once.
	 */
	private static boolean loadingStarted = false;
	/**
	 * 0 while the first record is fetched and shown, 1 after Skip asked for another, 3 once no
	 * further record is shown; launch waits for 3.
	 */
	private byte state = 0;

	private int pageIndex;
	private boolean fromCache;
	/**
	 * Number of getRecord attempts left, shared by every run of this canvas, including the runs
	 * started by Skip.
	 */
	private int remaining;
	private boolean autoClose;
	/**
	 * Id of the first record shown, set only in state 0; a later fetched record with this id ends
	 * the sequence instead of being shown.
	 */
	private int lastId;
	private GameLoop record;
	private Image image;

	private Hashtable cache = new Hashtable();

	private Command menuCommand = new Command("Menu", Command.OK, 1);
	private Command selectCommand = new Command("Select", Command.OK, 1);

	private byte labelCount;
	/**
	 * -1 while the menu is hidden, otherwise the highlighted row from 0 to labelCount.
	 */
	private int choice = -1;

	public static int measureHeight() {
		SelectionCanvas c = new SelectionCanvas();
		AppManager.isCached(c);
		return c.getHeight();
	}

	public static int measureWidth() {
		SelectionCanvas c = new SelectionCanvas();
		return c.getWidth();
	}

	public static void launch(int pageIndex, int remaining, boolean autoClose) {
		if (autoClose) {
			if (loadingStarted) {
				return;
			}

			loadingStarted = true;
		}

		SelectionCanvas c = new SelectionCanvas(pageIndex, remaining, autoClose);

		if (!autoClose) {
			c.run();

			while (c.state != 3) {
				try {
					synchronized (c) {
						// Checked again under the lock that run() notifies under, so a notify sent
						// after the loop's check is not lost.
						if (c.state != 3)
							c.wait();
					}
				} catch (Exception e) {
				}
			}
		} else {
			startThread(c);
		}
	}

	private static void startThread(SelectionCanvas c) {
		Thread t = new Thread(c);
		t.start();
	}

	private SelectionCanvas() {
	}

	public SelectionCanvas(int pageIndex, int remaining, boolean autoClose) {
		this.pageIndex = pageIndex;
		this.remaining = remaining;
		this.autoClose = autoClose;
		setCommandListener(this);
	}

	public void run() {
		RecordSource source = AppManager.recordSource;
		if (state == 0 || state == 1) {
			fromCache = AppManager.isCached(this);

			measureHeight();

			record = null;
			image = null;
			// A null record also uses up an attempt: with remaining 3 and two null results, the
			// third call is the last before giving up.
			while (null == record && remaining > 0) {
				record = source.getRecord(pageIndex);
				remaining--;

				if (record != null) {
					image = Image.createImage(record.data, record.offset,
							record.length);
				}
			}

			// A null record or a repeat of lastId takes the else branch, which ends the sequence.
			if (record != null && record.id != lastId) {
				if (state == 0) {
					lastId = record.id;
				}

				// The menu has labelCount + 1 rows, and the last row is Skip.
				labelCount = (byte) record.labelIds.length;

				if (!fromCache) {
					addCommand(menuCommand);
				}

				if (state == 0) {
					AppManager.setCurrent(this);
				}

				repaint();

				source.addRecord(record);
			} else {
				// In autoClose mode launch does not wait on this canvas, so the MIDlet is ended
				// instead of signalling.
				if (autoClose) {
					AppManager.midlet.notifyDestroyed();
					return;
				}

				if (state == 1) {
					AppManager.resetRecords();
				}

				// Set before notify so that the waiting launch loop sees 3 and returns.
				state = 3;

				synchronized (this) {
					notify();
				}
			}
		}
	}

	public void paint(Graphics g) {
		Image image = this.image;
		if (image == null) {
			return;
		}

		int canvasWidth = this.getWidth();
		int canvasHeight = this.getHeight();

		g.setGrayScale(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		g.drawImage(image, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);

		if (choice > -1) {
			// With a font height of 13 and labelCount 2, rowHeight is 16 and the panel is 49 pixels
			// high.
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			int rowHeight = font.getHeight() + 3;
			int panelHeight = rowHeight * (labelCount + 1) + 1;

			int top = canvasHeight - panelHeight - 1;

			int[] labels = record.labelIds;

			g.setColor(0xffffff);
			g.fillRect(0, top, canvasWidth, panelHeight);
			g.setColor(0x8AA6FF);
			g.drawLine(0, top, canvasWidth, top);

			top++;

			// Runs labelCount + 1 times, and the index past labels.length draws Skip.
			for (int i = 0; i <= labelCount; i++) {
				String label;

				if (i < labels.length) {
					label = AppManager.recordSource.getLabel(labels[i]);
				} else {
					label = "Skip";
				}

				int bgColor;
				int fgColor;

				if (i == choice) {
					bgColor = 0x204E9D;
					fgColor = 0xffffff;
				} else {
					bgColor = 0xffffff;
					fgColor = 0x8AA6FF;
				}

				g.setColor(bgColor);
				g.fillRect(0, top, canvasWidth, rowHeight);

				top += rowHeight;

				g.setColor(fgColor);
				// Text is anchored at the bottom edge of its row, and the number takes the first
				// rowHeight pixels.
				g.drawString(String.valueOf(i + 1), 4, top, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawString(label, 4 + rowHeight, top, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// Every command acts as the select key: it opens the menu when it is hidden, otherwise it
		// confirms the highlighted row.
		keyPressed(-5);
	}

	public void keyPressed(int keyCode) {
		int newChoice = -2;

		// The keys '1' to '9' give rows 0 to 8, and '0' gives -1, which the next step turns into
		// row 9; non-digit keys keep -2.
		for (int digit = '0'; digit <= '9'; digit++) {
			if (keyCode == digit) {
				newChoice = digit - '0' - 1;
			}
		}

		if (newChoice == -1) {
			newChoice = 9;
		}

		// Non-digit keys map to -3 for up, -4 for down and -5 for select, through either the
		// game-action codes or the raw codes -1 to -5.
		if (newChoice < 0) {
			if (keyCode == getKeyCode(LEFT) || keyCode == getKeyCode(UP)) {
				newChoice = -3;
			} else if ((keyCode == getKeyCode(RIGHT) || keyCode == getKeyCode(DOWN))) {
				newChoice = -4;
			} else if ((keyCode == getKeyCode(FIRE) || keyCode == -5)) {
				newChoice = -5;
			} else if (keyCode == -1 || keyCode == -3) {
				newChoice = -3;
			} else if (keyCode == -2 || keyCode == -4) {
				newChoice = -4;
			}
		}

		// While the menu is hidden, any key only opens it at row 0.
		if (this.choice == -1) {
			this.choice = 0;

			if (!fromCache) {
				removeCommand(menuCommand);
				addCommand(selectCommand);
			}
		} else {
			// A digit for an existing row confirms that row at once: with labelCount 2, '3' picks
			// Skip and '5' (row 4) does nothing.
			if (newChoice >= 0 && newChoice <= labelCount) {
				this.choice = newChoice;
				newChoice = -5;
			}

			if (newChoice == -3) {
				if (this.choice > 0) {
					this.choice--;
				}
			} else if (newChoice == -4) {
				if (this.choice < labelCount) {
					this.choice++;
				}
			} else if (newChoice == -5) {
				if (!fromCache) {
					removeCommand(selectCommand);
					addCommand(menuCommand);
				}

				// Skip restarts run on a new thread in state 1 to fetch the next record while this
				// canvas stays current.
				if (this.choice == labelCount) {
					state = 1;
					startThread(this);
				}

				else {
					if (this.choice < record.labelIds.length && this.choice >= 0) {
						int label = record.labelIds[choice];

						choice = -1;

						AppManager.recordSource.setRecord(pageIndex, record,
								label);
					}
				}

				// Hides the menu after any confirmation, whether or not a label was sent.
				choice = -1;
			}
		}

		repaint();
	}
}
