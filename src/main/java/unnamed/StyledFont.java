package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps an MIDP Font and draws text with an optional drop shadow.
 */
public class StyledFont {

	public StyledFont(int face, int style, int size) {
		int s = Font.getFont(face, style, Font.SIZE_SMALL).getHeight();
		int m = Font.getFont(face, style, Font.SIZE_MEDIUM).getHeight();
		int l = Font.getFont(face, style, Font.SIZE_LARGE).getHeight();
		
		// Picks the system size whose height is nearest to size pixels, with ties going to the
		// smaller size. For example, heights 12, 15 and 18 with size 16 give medium.
		if (Math.abs(s - size) <= Math.abs(m - size) && Math.abs(s - size) <= Math.abs(l - size)) {
			this.font = Font.getFont(face, style, Font.SIZE_SMALL);
		} else if (Math.abs(m - size) <= Math.abs(s - size) && Math.abs(m - size) <= Math.abs(l - size)) {
			this.font = Font.getFont(face, style, Font.SIZE_MEDIUM);
		} else {
			this.font = Font.getFont(face, style, Font.SIZE_LARGE);
		}
		
	}
	
	public int getHeight() {
		return this.font.getHeight();
	}
	
	public void setTextColor(int rgb) {
		this.textColor = rgb;
	}
	
	public void setShadowColor(int rgb) {
		this.shadowColor = rgb;
	}
	
	public void setShadowOffset(int x, int y) {
		this.shadowOffsetX = x;
		this.shadowOffsetY = y;
	}
	
	/**
	 * Measures the width of a fragment of the text in pixels.
	 */
	public int measureSubstring(String label, int start, int length) {
		// length counts chars from start; it is not an end index.
		return this.font.substringWidth(label, start, length);
	}
	
	/**
	 * Measures the width of the text in pixels.
	 */
	public final int measureWidth(String label) {
		return this.font.substringWidth(label, 0, label.length());
	}
	
	/**
	 * Draws the text at the X and Y coordinates with the default anchor.
	 */
	public final void drawText(Graphics g, String label, int x, int y) {
		// MIDP treats anchor 0 as TOP|LEFT, so y is the top of the text.
		drawTextAligned(g, label, x, y, 0);
	}
	
	/**
	 * Draws the text in the current text color, with its shadow if a shadow offset is set.
	 */
	public void drawTextAligned(Graphics g, String label, int x, int y, int align) {
		g.setFont(this.font);
		
		// The shadow goes first so the text covers it. Offset 0,0 skips it.
		if (shadowOffsetX != 0 || shadowOffsetY != 0) {
			g.setColor(this.shadowColor);
			g.drawString(label, x + this.shadowOffsetX, y + this.shadowOffsetY, align);
		}
		
		g.setColor(this.textColor);
		g.drawString(label, x, y, align);
	}
	
	private int textColor = 0xffffff;
	private int shadowColor = 0x808080;
	private int shadowOffsetX = 0;
	private int shadowOffsetY = 0;
	
	private Font font;
}
