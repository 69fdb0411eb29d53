/*
 * Lays out and draws a scrollable panel of marked-up text. setText splits the string into a linked
 * list of LayoutNode segments, then a layout pass gives each text node a row and a pixel indent.
 * paint draws the rows visible between a top bar and a bottom bar, each one font height tall,
 * shifted by scrollOffset, which setScrollOffset clamps against contentHeight. paint does nothing
 * unless dirty is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RichTextPanel {
	/**
	 * Rebuilds the list from scratch. Without wrap, only "\n" and align tags end a line early, and
	 * text wider than the line is split at the last character that fits, with the rest going to
	 * the next row.
	 */
	public void setText(StyledFont font, String text, int x, int y, int width, int height, boolean wrap) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.font = font;
		
		borderColor = 0x00;
		arrowColor = 0xff0000;
		backgroundColor = 0x000000;
		dirty = true;
		showBackground = true;
		
		int textColor = 0xffffff;
		
		firstSegment = null;
		char ch = ' ';
		int charWidth = 1;
		
		if (text.length() > 0) {
			// Average character width, used only without wrap to guess how many characters fit: 50
			// characters over 300 px give 6. It is kept at least 1 because it serves as a divisor.
			charWidth = font.measureWidth(text) / text.length();
			charWidth = Math.max(charWidth, 1);
		}
		
		//find text segments
		for (int i = 0; i < text.length(); ) {
			ch = text.charAt(i);
			if (ch == '<') {
				i++;
				int close = text.indexOf('>', i);
				String tag = text.substring(i - 1, close + 1);
				if (tag.startsWith("<color=")) {
					String color = findAttribute("color", tag);
					if (color.length() == 1) {
						switch (color.charAt(0)) {
							case 'w': textColor = 0xffffff; break;
							case 'r': textColor = 0xff0000; break;
							case 'g': textColor = 0x00ff00; break;
							case 'b': textColor = 0x0000ff; break;
							case 'm': textColor = 0xff00ff; break;
							case 'y': textColor = 0xffff00; break;
							case 'c': textColor = 0x00ffff; break;
							case 'B': textColor = 0x000000; break;
						}
					} else if (color.length() == 6) {
						//only a complete hex value replaces the color
						int value = 0;
						// Four bits per digit: "ff8000" gives 0xff8000. A non-hex digit breaks out
						// before j reaches 5, so no partial value is applied.
						for (int j = 0; j < 6; j++) {
							value <<= 4;
							ch = color.charAt(j);
							if (ch >= '0' && ch <= '9')
								value += ch - '0';
							else if (ch >= 'A' && ch <= 'F')
								value += ch - 'A' + 10;
							else if (ch >= 'a' && ch <= 'f')
								value += ch - 'a' + 10;
							else
								break;
							if (j == 5)
								textColor = value;
						}
					}
				} else {
					addSegment(textColor, tag);
				}
				i = close + 1;
				continue;
			} else if (ch == '\n') {
				i++;
				addSegment(textColor, "\n");
				continue;
			} else if (ch == '\r') {
				i++;
				continue;
			} else if ((ch == ' ' || ch == '\t') && wrap) {
				addSegment(textColor, " ");
				do {
					if (++i >= text.length())
						break;
					ch = text.charAt(i);
				} while (ch == ' ' || ch == '\t');
			} else {
				int start = i;
				if (wrap) {
					do {
						ch = text.charAt(i++);
					} while (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t' && ch != '<' && i < text.length());
					// The loop reads one character past the word, so i steps back unless the loop
					// ended at the end of the text on a word character. In "ab cd", "ab" stops
					// with i at 3, which steps back to 2; "cd" ends with i at 5, which is kept.
					if (i < text.length() || ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || ch == '<')
						i--;
				} else {
					do {
						ch = text.charAt(i++);
					} while (ch != '\n' && ch != '\r' && ch != '<' && i < text.length());
					if (i < text.length() || ch == '<' || ch == '\n' || ch == '\r')
						i--;
				}
				addSegment(textColor, text.substring(start, i));
				continue;
			}
		}
		
		//layout segments
		StringBuffer buffer = new StringBuffer();
		int line = 0;
		int availableWidth = width;
		int align = 0; //0 = left, 1 = right, 2 = center
		int alignWidth = 0;
		
		// This pass sets each node's row and indent. Align tags, "\n" and spaces at a line start
		// are unlinked, so paint sees only text.
		LayoutNode scan = firstSegment, subscan;
		while (scan != null) {
			//fit a line
			if (scan.label.startsWith("<align=")) {
				// The letter picks the anchor as a percentage of width: left 0, right 100, center
				// 50. Up to three digits after it replace that percentage, so "l10" anchors the
				// left edge at 10 percent.
				String attr = findAttribute("align", scan.label);
				if (attr.startsWith("l")) {
					align = 0;
					alignWidth = 0;
				} else if (attr.startsWith("r")) {
					align = 1;
					alignWidth = 100;
				} else if (attr.startsWith("c")) {
					align = 2;
					alignWidth = 50;
				}
				if (attr.length() > 1 && attr.length() <= 4) {
					int awidth = 0;
					for (int j = 1; j < attr.length(); j++) {
						ch = attr.charAt(j);
						if (ch < '0' || ch > '9')
							break;
						awidth = awidth * 10 + ch - '0';
					}
					alignWidth = awidth;
				}
				// removeSegment unlinks the node but leaves its next field intact, so scan.next
				// still leads on through the list.
				removeSegment(scan);
				scan = scan.next;
			} else if (scan.label.equals("\n")) {
				line++;
				removeSegment(scan);
				scan = scan.next;
			} else if (scan.label.equals(" ")) {
				removeSegment(scan);
				scan = scan.next;
			} else {
				//fill up a frame or line
				int lineWidth = 0;
				int indent = 0;
				if (wrap) {
					//line wrap mode
					subscan = scan.next;
					buffer.setLength(0);
					
					//add words to line until width exceeded
					buffer.append(scan.label);
					// The first segment always goes on the line, even when it is wider than
					// availableWidth, so each pass moves forward.
					lineWidth = font.measureWidth(buffer.toString());
					while (subscan != null) {
						if (subscan.label.startsWith("<align=") || subscan.label.equals("\n")) {
							break;
						}
						
						buffer.append(subscan.label);
						int previousWidth = lineWidth;
						lineWidth = font.measureWidth(buffer.toString());
						
						// The overflowing segment starts the next line. With 100 px available and
						// "ab" 40 px, " " 5 px and "cd" 60 px, "ab cd" measures 105, so the line
						// keeps "ab " and lineWidth reverts to 45.
						if (lineWidth > availableWidth) {
							lineWidth = previousWidth;
							break;
						}
						
						subscan = subscan.next;
					}
				} else {
					//no line wrap mode
					subscan = scan;
					int remaining = availableWidth; //remaining pixels to check
					while (subscan != null && remaining > 0) {
						if (subscan.label.startsWith("<align=") || subscan.label.equals("\n")) {
							break;
						}
						//compute number of chars that will fit
						int charCount = Math.min(subscan.label.length(), remaining / charWidth);
						//advance or reduce charCount so that the first charCount chars just fit
						if (font.measureSubstring(subscan.label, 0, charCount) > remaining) {
							//search backward
							while (--charCount > 0)
								if (font.measureSubstring(subscan.label, 0, charCount) <= remaining)
									break;
						} else {
							//search forward
							do {
								charCount++;
								if (charCount > subscan.label.length())
									break;
							} while(font.measureSubstring(subscan.label, 0, charCount) <= remaining);
							charCount--;
						}
						//split segment if neccessary
						if (charCount > 0) {
							if (charCount < subscan.label.length()) {
								//split segment
								LayoutNode newNode = new LayoutNode();
								newNode.next = subscan.next;
								newNode.row = subscan.row;
								newNode.color = subscan.color;
								newNode.label = subscan.label.substring(charCount);
								subscan.next = newNode;
								subscan.label = subscan.label.substring(0, charCount);
							}
							//adjust limit
							remaining -= font.measureWidth(subscan.label);
							lineWidth = availableWidth - remaining;
							subscan = subscan.next;
						} else {
							break;
						}
					}
					// As in wrap mode, a line takes at least its first segment, even one wider
					// than availableWidth, so the layout always moves on.
					if (subscan == scan)
						subscan = scan.next;
				}
				//justify and store line
				if (align == 2) {
					//center justified
					indent = alignWidth * width / 100 - lineWidth / 2;
				} else if (align == 1) {
					//right justified
					indent = alignWidth * width / 100 - lineWidth;
				} else {
					//left justified
					indent = alignWidth * width / 100;
				}
				//layout nodes start=scan, end=subscan
				//merge segments
				while (scan != subscan) {
					// Neighbors on the same line with the same color are joined into one label, so
					// each run is drawn with a single call. The check against subscan keeps a
					// merge from reaching into the next line.
					if (scan.next != null && scan.next != subscan && scan.next.color == scan.color) {
						scan.label = scan.label + scan.next.label;
						if (subscan == scan.next)
							subscan = scan.next.next;
						scan.next = scan.next.next;
					} else {
						scan.indent = indent; //horizontal
						scan.row = line; //vertical
						this.contentHeight = (line + 1) * font.getHeight();
						indent += font.measureWidth(scan.label);
						scan = scan.next;
					}
				}
				
				// Text after an align tag stays on this row. A line stopped by "\n" advances only
				// when that "\n" is consumed.
				if (scan != null && !subscan.label.startsWith("<align=") && !subscan.label.equals("\n")) {
					//advance to next line
					line++;
				}
			}
			
			//compute the width available for the next line
			if (align == 2) {
				// A left anchor at a percent leaves 100 - a, a right anchor leaves a, and a center
				// anchor leaves twice the distance to the nearer edge. With width 200, "l10" gives
				// 180 px and a plain center gives 200 px. This runs after every node, so a new
				// align tag governs the following line.
				if (alignWidth < 50) {
					availableWidth = alignWidth * 2;
				} else {
					availableWidth = (100 - alignWidth) * 2;
				}
			} else if (align == 0) {
				availableWidth = 100 - alignWidth;
			} else {
				availableWidth = alignWidth;
			}
			availableWidth = width * availableWidth / 100;
		}
	}
	
	public void markDirty() {
		dirty = true;
	}
	
	private StyledFont font;
	private int x, y;
	private int width, height;
	private int scrollOffset;
	private int contentHeight;
	
	private int borderColor;
	private int arrowColor; //color of up and down arrows
	private int backgroundColor; //color of content background
	private boolean showBackground;
	
	private boolean dirty;
	
	/**
	 * Returns the value after name and '=', up to a space, tab, line break or '>', or "" when
	 * there is none: "<align=l10>" gives "l10".
	 */
	private String findAttribute(String name, String text) {
		int attr = text.indexOf(name);
		if (attr == -1)
			return "";
		attr += name.length();
		int l = text.length();
		if (attr >= l || text.charAt(attr) != '=')
			return "";
		attr++;
		int j = attr;
		for (; j < l; j++) {
			char ch = text.charAt(j);
			if (ch == ' ' || ch == '\t' || ch == '>' || ch == '\r' || ch == '\n')
				break;
		}
		return text.substring(attr, j);
	}
	
	//layout memory storage
	
	private LayoutNode firstSegment;
	
	private void addSegment(int color, String label) {
		LayoutNode segment = new LayoutNode();
		segment.color = color;
		segment.label = label;
		segment.next = null;
		
		if (this.firstSegment == null) {
			this.firstSegment = segment;
		} else {
			LayoutNode scan = this.firstSegment;
			while (scan.next != null) {
				scan = scan.next;
			}
			scan.next = segment;
		}
	}
	
	private void removeSegment(LayoutNode seg) {
		if (this.firstSegment == seg) {
			this.firstSegment = this.firstSegment.next;
		} else {
			LayoutNode scan = this.firstSegment;
			while (scan.next != seg)
				scan = scan.next;
			scan.next = seg.next;
		}
	}
	
	public void setScrollOffset(int offset) {
		int oldOffset = this.scrollOffset;
		// The visible height excludes the two bars. With height 100, a 10 px font and
		// contentHeight 200, h is 80 and the offset is clamped to 0 through 120; content shorter
		// than h always scrolls to 0.
		int h = height - 2 * font.getHeight();
		if (offset < 0 || contentHeight < h) {
			this.scrollOffset = 0;
		} else if (offset < contentHeight - h) {
			this.scrollOffset = offset;
		} else {
			this.scrollOffset = contentHeight - h;
		}
		if (oldOffset != this.scrollOffset)
			markDirty();
	}
	
	public int getScrollOffset() {
		return this.scrollOffset;
	}
	
	public void paint(Graphics g) {
		if (!dirty) return;
		final int fontHeight = this.font.getHeight();
		// Rows from minRow up to, but not including, maxRow are drawn. With a 10 px font, height
		// 100 and scrollOffset 25, minRow is 2 and maxRow is 2 + 94 / 10 = 11.
		final int minRow = scrollOffset / fontHeight;
		final int maxRow = minRow + (height - fontHeight - 1 + (scrollOffset % fontHeight)) / fontHeight;
		int lastTextColor = 0xDEADBEEF;
		int baseline = y - scrollOffset + fontHeight;
		LayoutNode node;
		
		font.setShadowOffset(1, 1);
		
		if (showBackground) {
			g.setColor(backgroundColor);
			g.fillRect(x, y + fontHeight, width, height - 2 * fontHeight);
		}
		
		// Skips the rows above the view; this works because the layout pass assigns rows in
		// nondecreasing order along the list.
		for (node = firstSegment; node != null; node = node.next) {
			if (node.row >= minRow)
				break;
		}
		
		for (; node != null; node = node.next) {
			if (node.row >= maxRow)
				break;
				
			if (node.color != lastTextColor) {
				lastTextColor = node.color;
				font.setTextColor(lastTextColor);
				// The shadow is half the text color in each channel. Masking each channel's low
				// bit first keeps it from shifting into the channel below, so 0xff0000 gives
				// 0x7f0000.
				font.setShadowColor((lastTextColor & 0xfefefe) >> 1);
			}
			
			font.drawText(g, node.label, x + node.indent, baseline + fontHeight * node.row);
		}
		
		//paint the top and bottom bars and the up/down arrows
		g.setColor(borderColor);
		// The bars are drawn after the text, so they cover the parts of rows that are partly
		// scrolled past the top or bottom.
		g.fillRect(x, y, width, fontHeight);
		g.fillRect(x, y + height - fontHeight, width, fontHeight);
		
		final int centerX = x + width / 2;
		final int arrowHeight = (fontHeight - 4) / 2;
		
		g.setColor(arrowColor);
		
		if (scrollOffset != 0) {
			for (int i = 1; i <= (arrowHeight); i++) {
				int rowY = y + i + 3;
				g.drawLine(centerX - i, rowY, centerX + i, rowY);
			}
		}
		
		if (scrollOffset < contentHeight - (height - 2 * fontHeight)) {
			for (int i = 1; i <= (arrowHeight); i++) {
				int rowY = y + height - (i + 3);
				g.drawLine(centerX - i, rowY, centerX + i, rowY);
			}
		}
		
		dirty = false;
	}

}
