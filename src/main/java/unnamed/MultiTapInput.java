package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The text buffer to support multi-tapping for text-input fields. This
 * simulates the multi-tap text entry on mobile phones.
 */
public class MultiTapInput {
	/** Whether the cursor is enabled at all. */
	public boolean enabled = false;

	/** The text the user has typed. */
	public String text = "";

	/** The number of taps the user has done with a particular key. */
	public int tapCount = 0;

	/** If each key types only its digit. */
	public boolean numeric = false;
	
	/** The order of characters in the keypad. The number has to be the first
	 * character of each key's group in keyChars.
	 */
	public String keyChars = "1ABC2DEF3GHI4JKL5MNO6PQRS7TUV8WXYZ90";

	/** The last time a key was pressed */
	public long lastKeyTime = 0;

	/** The maximum time between key presses before the key has timed out. */
	public long timeoutMillis = 1500;

	/** Key press counter. */
	public int pressCount = 0;

	/** The maximum length of the keypad text a user may enter. */
	public int maxLength;

	/** The last key pressed. We use this to see if someone switches keys, in
	 * which case we should switch the tap count.
	 */
	public int lastKey = -1;

	/**
	 * Text is capped at 10 characters in numeric mode and 14 otherwise.
	 */
	public MultiTapInput(boolean numeric, int maxLength) {
		this.numeric = numeric;
		if (this.numeric)
			this.maxLength = Math.min(maxLength, 10);
		else
			this.maxLength = Math.min(maxLength, 14);
	}

	/** Enable the cursor. */
	public void enable() {
		this.enabled = true;
	}

	/** Disable the cursor. */
	public void disable() {
		this.enabled = false;
	}

	public String getText() {
		// Never returns null.
		if (this.text == null)
			return "";
		return this.text;
	}

	private void deleteLast() {
		// Does nothing on empty text.
		if (this.text.length() >= 1) {
			this.text = this.text.substring(0, this.text.length() - 1);
		}
	}

	public void pressKey(int key) {
		if (this.enabled) {

			int newKey = -1;
			switch (key) {
				case Canvas.KEY_STAR:
					// The tap cycle restarts, but lastKey is kept.
					this.deleteLast();
					this.tapCount = 0;
					return;
			}

			/* Only the numeric mode limits the length here; the multi-tap
			 * mode trims the last character below instead. */
			if ((this.numeric ? this.text.length() : this.maxLength - 1) >= this.maxLength)
				return;

			byte startChar = -1;
			byte endChar = -1;

			switch (key) {
				case Canvas.KEY_NUM0:
					// Indexes are into keyChars, with the end excluded. For example, "ABC2" is
					// indexes 1 to 4, and key 0 gives only '0' at index 35. Numeric mode spans
					// one index, so it always types the digit.
					newKey = 0;

					startChar = 35;
					endChar = 36;
					if (this.numeric) {
						startChar = 35;
						endChar = 36;
					}
					break;

				case Canvas.KEY_NUM1:
					newKey = 1;

					startChar = 0;
					endChar = 1;
					if (this.numeric) {
						startChar = 0;
						endChar = 1;
					}
					break;

				case Canvas.KEY_NUM2:
					newKey = 2;

					startChar = 1;
					if (this.numeric) {
						startChar = 4;
						endChar = 5;
					}
					break;

				case Canvas.KEY_NUM3:
					newKey = 3;

					startChar = 5;
					if (this.numeric) {
						startChar = 8;
						endChar = 9;
					}
					break;
				case Canvas.KEY_NUM4:
					newKey = 4;

					startChar = 9;
					if (this.numeric) {
						startChar = 12;
						endChar = 13;
					}
					break;
				case Canvas.KEY_NUM5:
					newKey = 5;

					startChar = 13;
					if (this.numeric) {
						startChar = 16;
						endChar = 17;
					}
					break;
				case Canvas.KEY_NUM6:
					newKey = 6;

					startChar = 17;
					if (this.numeric) {
						startChar = 20;
						endChar = 21;
					}
					break;
				case Canvas.KEY_NUM7:
					newKey = 7;

					startChar = 21;
					endChar = 26;
					if (this.numeric) {
						startChar = 25;
						endChar = 26;
					}
					break;
				case Canvas.KEY_NUM8:
					newKey = 8;

					startChar = 26;
					if (this.numeric) {
						startChar = 29;
						endChar = 30;
					}
					break;
				case Canvas.KEY_NUM9:
					newKey = 9;

					startChar = 30;
					endChar = 35;
					if (this.numeric) {
						startChar = 34;
						endChar = 35;
					}
					break;
			}
			if (startChar != -1) {
				if (endChar == -1)
					endChar = (byte) (startChar + 4);

				boolean newKeyPressed = false;
				if (!this.numeric) {
					// The same key pressed within the timeout replaces the last character with the
					// next one in its cycle. For example, three quick taps on 2 give "C".
					if (((System.currentTimeMillis() - this.lastKeyTime) < this.timeoutMillis)
						&& newKey == this.lastKey)
						this.deleteLast();
					else
						newKeyPressed = true;
				}

				this.lastKey = newKey;

				if (!this.numeric) {
					// When the text is full, the last character is overwritten instead of the key
					// being refused.
					if (this.text.length() == this.maxLength)
						this.deleteLast();
				}

				if (newKeyPressed && this.tapCount != 0)
					this.tapCount = 0;

				this.text =
					this.text
						+ this.keyChars.substring(
							(this.tapCount % (endChar - startChar))
								+ startChar,
							(this.tapCount % (endChar - startChar))
								+ startChar
								+ 1
						);
				this.lastKeyTime = System.currentTimeMillis();
				++this.tapCount;
			}
		}
	}
}
