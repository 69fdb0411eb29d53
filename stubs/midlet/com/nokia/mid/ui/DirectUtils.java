package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. The
 * DirectGraphics it returns draws flipped and rotated images through MIDP 2.0's drawRegion.
 */
public class DirectUtils {
	private static final int[] PLAIN = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
	private static final int[] MIRRORED = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				if (img == null)
					throw new NullPointerException();
				// A vertical flip is a horizontal mirror turned half way round.
				boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
				boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
				int counterClockwise = (manipulation & 0x1FF) + (flipV ? 180 : 0);
				// Sprite transforms mirror first, then turn clockwise.
				int clockwiseSteps = ((360 - counterClockwise % 360) % 360) / 90;
				int transform = (flipH != flipV) ? MIRRORED[clockwiseSteps] : PLAIN[clockwiseSteps];
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
