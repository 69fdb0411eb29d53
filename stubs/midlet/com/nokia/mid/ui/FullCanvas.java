package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP 2.0
 * Canvas in full-screen mode, with the soft key codes the game reads.
 */
public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
