package unnamed;

import com.nokia.mid.ui.FullCanvas;

import game.net.AppManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

	public static GameCanvas activeCanvas = null;
	public static String userName = null;
	public static boolean isGuest = false;
	/**
	 * While this is non-null, paint shows the error screen instead of the current state.
	 */
	public static String errorMessage = null;

	//Menu Data
	public String[] menuItems = null;	// Title at index 0, selectable items after it
	/**
	 * This starts at 1 because index 0 of menuItems is the title.
	 */
	public int selectedIndex = 1;
	public boolean returnToGameMenu = false;
	private static int savedState = -999;
	public static int state = -999;
	public static final int STATE_NONE			= -1;
	public static final int STATE_PROCESSING	= 0;
	public static final int STATE_MAIN_MENU		= 1;
	public static final int STATE_USER_INFO		= 2;
	public static final int STATE_GAME_MENU		= 3;
	public static final int STATE_LEADERBOARD	= 4;
	public static final int STATE_RATE			= 5;
	public static final int STATE_RATED			= 6;
	public static final int STATE_RECOMMENDED	= 7;
	public static final int STATE_STATS			= 8;
	public static final int STATE_POST_PROMPT	= 9;

	//Important references to other objects
	public ScoreMIDlet midlet;

	//Flags and other variables
	public static String userPhone = null;
	public final int screenWidth = getWidth();
	public final int screenHeight = getHeight();
	public Command okCommand = null;
	public Command backCommand = null;
	public boolean selectPressed = false;
	public boolean backPressed = false;
	public boolean upPressed = false;
	public boolean downPressed = false;
	public boolean leftPressed = false;
	public boolean rightPressed = false;

	public MultiTapInput nameField;
	public MultiTapInput phoneField;
	public boolean editingName = true;

	public Vector leaderboardRows = null;
	public Hashtable playerStats = null;
	public int scrollOffset = 0;
	public long score = 0;

	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	public int bgColor = 0x000000;
	public int textColor = 0xFFFFFF;
	public int highlightColor = 0xFF0000;
	/**
	 * This value is outside the range of the other state constants, so it never matches them.
	 */
	public static int STATE_WELCOME_BACK = 42;
	
    /**
    * PUBLIC: void setState(int specifiedState)
    * Switch the state of this canvas to a new specified state. Do whatever it needs to do.
    */
	public void setState(int newState) {
		state = newState;

		if(state == STATE_MAIN_MENU) {
			menuItems = new String[3];
			menuItems[0] = "Play As";
			if(userName == null || userName.length()==0)
				menuItems[1] = "New User";
			else
				menuItems[1] = userName;
			menuItems[2] = "Guest";
		} else if(state == STATE_GAME_MENU) {
			menuItems = new String[5];
			menuItems[0] = "Game Room";
			menuItems[1] = "View Leaderboard";
			menuItems[2] = "Rate This Game";
			menuItems[3] = "Recommend Game";
			menuItems[4] = "My Stats";
			selectedIndex = 1;
		} else if (state == STATE_RATE) {
			menuItems = new String[11];
			menuItems[0] = "Rate Game";
			menuItems[1] = "10 The Best";
			menuItems[2] = "9";
			menuItems[3] = "8";
			menuItems[4] = "7";
			menuItems[5] = "6";
			menuItems[6] = "5 Average";
			menuItems[7] = "4";
			menuItems[8] = "3";
			menuItems[9] = "2";
			menuItems[10] = "1 The Worst";
			selectedIndex = 6;
		}

		// This runs after the state branches, so it replaces the main menu built above with a
		// title and "Guest" only.
		if(UMidlet.startFailed==true && state==STATE_MAIN_MENU) {
			menuItems = new String[2];
			menuItems[0] = "Play As";
			menuItems[1] = "Guest";
		}
	}

    /**
    * PUBLIC: static void showProcessing()
    * Change the state to processing, and have canvas draw the message immediately.
    * Use this method and follow it immediately with code that blocks the thread to send/receive data
    * */
	public static void showProcessing() {
		// Only one state is saved, so calling this twice before restoreState loses the earlier
		// state. activeCanvas must be set before this is called.
		savedState = state;
		state = STATE_PROCESSING;
		activeCanvas.repaint();
		// serviceRepaints makes "Processing..." paint now, before the caller's blocking call holds
		// up the thread.
		activeCanvas.serviceRepaints();
	}

    /**
    * PUBLIC: static void restoreState()
    * This method is called after a blocking call to the server returns.
    * It simply restores the state of this canvas to what is was before it was interrupted.
    */
	public static void restoreState() {
		state = savedState;
		// -999 means nothing is saved. It matches no state constant, so paint draws nothing for
		// it.
		savedState = -999;
	}


	/**
	 * PUBLIC: static void setErrorMessage(Exception msg)
	 * Translate a parametrized error number and optional error message into pretty text.
	 * This string message will be intercepted by the display loop and cause it to
	 * draw the error on screen.
	 * @param msg The exception containing the error details.
	 */
	public static void setErrorMessage(Exception msg) {
		String errStr = msg.getMessage();
		if(errStr==null || "".equals(errStr.trim())) {
			errorMessage = "Unknown Error.";
		} else {
			int pos = errStr.indexOf(";");
			// A ';' at index 0 is not treated as a code separator, so the whole string is shown as
			// the message.
			if(pos > 0) {
				// The text before the first ';' must be an integer, or a NumberFormatException
				// leaves this method. For example, "2004;x" becomes "Invalid Rating. (#2004)".
				int errNum = Integer.parseInt(errStr.substring(0,pos));
				// 2004 lies inside the 2000-2007 range, so it must be tested before the range test
				// below.
				if(errNum==2004)
					errorMessage="Invalid Rating.";
				else if(errNum==2010 || errNum==2011 || errNum==2008)
					errorMessage="Unknown Error.";
				else if(((errNum >= 2000 && errNum <= 2007) || (errNum==2009) || (errNum==2012) || (errNum==2013)) )
					errorMessage="Communication Failure.";
				else {
					errorMessage = errStr.substring(pos + 1).replace('_', ' ');

					// This message means there is no data rather than a failure. The error is
					// cleared and no error screen appears.
					if (errorMessage.equals("No scores available for player.")) {
						errorMessage = null;
						return;
					}
				}
				errorMessage = errorMessage + " (#" + errNum + ")";
			} else
				errorMessage = errStr;

			// Every message shown ends with a period. "Timeout (#3001)" becomes "Timeout
			// (#3001).".
			if(errorMessage!=null && !errorMessage.endsWith("."))
				errorMessage = errorMessage + ".";

		}
	}

	public GameCanvas(int state) {
		setState(state);
		// This is the number of 'W' characters that fit across the screen. For example, a
		// 176-pixel screen with an 11-pixel 'W' gives 16.
		int fieldWidth = screenWidth / font.charWidth('W');
		nameField = new MultiTapInput(false,fieldWidth);
		phoneField = new MultiTapInput(true,fieldWidth);
	}

	public void drawError(Graphics g) {
		int y = 5;
		g.drawString("Error!", screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
		if(errorMessage == null)
			errorMessage = "Cause Unknown. Please try again.";
		String line = "";
		// The trailing space lets the last word be found by indexOf like the others.
		String text = errorMessage.trim() + " ";
		boolean doneLooking = false;
		while(doneLooking==false) {
			//Look for the next word in the text block
			int pos = text.indexOf(" ");
			if(pos < 0) { //If there are no more spaces, then there is just one word. Draw it.
				pos = text.length();
				doneLooking = true;
			}
			//Add the word to the line and see if its width is greater than the screen width
			String testLine = line + text.substring(0,pos) + " ";
			int wd = font.stringWidth(testLine);
			if(wd >= screenWidth) { // If the width is larger than the screen, draw the line without the new word.
				y += font.getHeight() + 2; //increment line
				g.drawString(line, screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
				line = text.substring(0,pos) + " "; //set line to just be the new word.
			} else { // If the width is smaller than the screen, just add the word.
				line = testLine;
			}
			// trim drops the separating space, so text is empty once every word has been used.
			text = text.substring(pos).trim(); // Advance the text to the character after the current word
		}
		// Draw the remaining line, provided it isn't blank
		if(line.trim().length() != 0) {
			y += font.getHeight() + 2; //increment line
			g.drawString(line, screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
		}

		g.drawString("Press a Key.", screenWidth/2, screenHeight - 10, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void drawScrollArrows(Graphics g, int itemCount, int showCount, int drawStartIndex) {
		Font scrollFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// The up arrow sits two font heights down, below the title. The down arrow sits one font
		// height above the bottom, clear of the hints.
		int y0 = scrollFont.getHeight() * 2;
		int x = screenWidth - 10;
		int y1 = screenHeight - scrollFont.getHeight();
		// No arrows are drawn when every item fits.
		if(showCount < itemCount) {
			if(drawStartIndex + showCount < itemCount) {
				g.drawLine(x + 5, y1 - 6, x + 1, y1 - 6);
				g.drawLine(x + 5, y1 - 6, x + 3, y1 - 1);
				g.drawLine(x + 1, y1 - 6, x + 3, y1 - 1);
			}
			if(drawStartIndex > 0) {
				g.drawLine(x + 5, y0 + 5, x + 1, y0 + 5);
				g.drawLine(x + 3, y0, x + 5, y0 + 5);
				g.drawLine(x + 3, y0, x + 1, y0 + 5);
			}
		}
	}

	public void drawMenu(Graphics g) {
		if(menuItems==null)
			return;
		
		int y = 5;
		int lineHeight = font.getHeight() + 2;
		
		//Draw the menu title
		g.drawString(menuItems[0], screenWidth/2, y, Graphics.TOP | Graphics.HCENTER);
		
		//If the combined height of the menu exceeds the height of the display, draw arrows on the side
		y = y + lineHeight + 3;
		// This is the number of item rows that fit below the title. menuItems.length-1 leaves the
		// title out of the count.
		int showCount = (screenHeight-y) / lineHeight;
		int drawstartIndex = 0;
		if(showCount < menuItems.length-1) {
			// This centres the window on the selection. It goes negative near the top, but no up
			// arrow is drawn until it is above 0. For example, 10 items, showCount 4 and
			// selectedIndex 6 give a start of 3.
			drawstartIndex = (selectedIndex - 1) - showCount/2;
			drawScrollArrows(g,menuItems.length-1,showCount,drawstartIndex);
			// The clip keeps scrolled items from drawing over the title or the hint line.
			g.setClip(0,y,screenWidth,showCount*lineHeight);
			if(selectedIndex > showCount/2) {
				// This shifts the list up so the selected row sits mid-window. There is no shift
				// while the selection is still in the first half-window.
				g.translate(0, -lineHeight * (selectedIndex - 1 - showCount/2));		
			}
		}
		int anchor = Graphics.HCENTER;
		int offset = 0;
		if(state == STATE_RATE) {
			anchor = Graphics.LEFT;
			// On the rate screen the labels are left-aligned at a start point that would centre
			// menuItems[10].
			offset = font.stringWidth(menuItems[10])/2;
		}
		
		for(int i=1; i < menuItems.length; i++) {
			//The selected item appears in a different color than normal items
			if(selectedIndex==i) {
				g.setColor(highlightColor);
			}
			
			g.drawString(menuItems[i], screenWidth/2-offset, y, anchor | Graphics.TOP);
			// This resets the colour after each item, so only the selected item is highlighted.
			g.setColor(textColor);
			y += lineHeight;
		}
		
		
		if(showCount < menuItems.length-1) {
			if(selectedIndex > showCount/2) {
				// The translation and clip are undone before the Ok/Back hints are drawn, so the
				// hints stay at the screen bottom.
				g.translate(-g.getTranslateX(), -g.getTranslateY());		
			}
			g.setClip(0,0,screenWidth,screenHeight);
		}
		
		//Display 'ok' and 'back/quit' hints
		g.drawString("Ok", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		if (state == STATE_MAIN_MENU) { //if this is the main menu, hint that quit should behave like 'back'
			g.drawString("Quit", screenWidth-2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			g.drawString("Back", screenWidth-2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void drawUserInfo(Graphics g) {
		int x = 1;
		int keyHeight = 3;
		int nameY = x + font.getHeight() + keyHeight;	// y value of the name label
		int phoneY = nameY + 2*font.getHeight() + 5;	// y value of the phone label
		int deleteY = phoneY + 2*font.getHeight() + 5;
		
		nameField.enable();
		phoneField.enable();
		g.drawString("Enter User Info:", screenWidth/2, 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Name:", screenWidth/2, nameY, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Mobile Phone #:", screenWidth/2, phoneY, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Press * to Delete", screenWidth/2, deleteY, Graphics.HCENTER | Graphics.TOP);
		
		if(editingName) {
			g.setColor(highlightColor);
			// The trailing "_" marks the end of each field. The field being edited is drawn in the
			// highlight colour.
			g.drawString(nameField.getText()+"_", screenWidth/2, nameY + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
			g.setColor(textColor);
			g.drawString(phoneField.getText()+"_", screenWidth/2, phoneY + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setColor(textColor);
			g.drawString(nameField.getText()+"_", screenWidth/2, nameY + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
			g.setColor(highlightColor);
			g.drawString(phoneField.getText()+"_", screenWidth/2, phoneY + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
		}
		// The name and phone are copied from the fields on every paint. Submit in keyPressed sends
		// the values from the last paint.
		userName = nameField.getText();
		userPhone = phoneField.getText();
		g.setColor(textColor);
		// Write the options that are available to the user.
		g.drawString("Submit", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Back", screenWidth-2, screenHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/**
	 * PUBLIC: void drawRated(Graphics g)
	 * 
	 * Print the name of the rating that was given, or thank the player for recommending the game.
	 * Tell the player to "press a key", any key, to continue.
	 * 
	 * @param g
	 */
	public void drawRated(Graphics g) {
		int lineHeight = font.getHeight() + 2;
		int yOffset = 5;
		
		
		if(state == STATE_RATED) {
			// setState is not called on entering STATE_RATED, so menuItems still holds the rate
			// menu and selectedIndex names the chosen rating.
			if (menuItems[selectedIndex] != null) {
				g.drawString("You have rated", screenWidth/2, yOffset, Graphics.HCENTER | Graphics.TOP);
				g.drawString("this game:", screenWidth/2, yOffset + lineHeight, Graphics.HCENTER | Graphics.TOP);
				g.drawString(menuItems[selectedIndex].trim(), screenWidth/2, yOffset + lineHeight*2, Graphics.HCENTER | Graphics.TOP);
			}
			g.drawString("Thank you for", screenWidth/2, yOffset +lineHeight*3, Graphics.HCENTER | Graphics.TOP);
			g.drawString(" your feedback.", screenWidth/2, yOffset +lineHeight*4, Graphics.HCENTER | Graphics.TOP);
		} else if (state == STATE_RECOMMENDED) {
			g.drawString("Thank You", screenWidth/2, yOffset, Graphics.HCENTER | Graphics.TOP);
			g.drawString("For Recommending", screenWidth/2, yOffset + lineHeight, Graphics.HCENTER | Graphics.TOP);
			g.drawString("The Game", screenWidth/2, yOffset + lineHeight*2, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString("Press a Key.", screenWidth/2, screenHeight-10, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void drawLeaderboard(Graphics g, int startIndex) {
		int y = 2;
		int x = 3;
		int lineHeight = font.getHeight() + 2;
		int remainingPixels = screenHeight - 3 * lineHeight;
		// Each row takes two lines, name and score, after three lines are reserved for the title
		// and hints. For example, height 208 and lineHeight 16 give (208-48)/32 = 5 rows.
		int maxShown = remainingPixels / (2 * lineHeight);
		
		//if there is nothing to draw, nothing is drawn
		if(leaderboardRows == null)
			return;
		
		//keep the scroll offset from running past the last full page
		if (scrollOffset > leaderboardRows.size() - maxShown) {
			// The upper clamp runs before the lower one. With fewer rows than maxShown it goes
			// negative, and the check below sets it to 0. startIndex follows because paint passed
			// the old offset.
			scrollOffset = leaderboardRows.size() - maxShown;
			startIndex = scrollOffset;
		}
		
		if(scrollOffset < 0) {
			scrollOffset = 0;
			startIndex = scrollOffset;
		}
		
		
		g.setColor(textColor);
		
		//if there are more rows to be drawn, enable up or down arrows to signify that
		drawScrollArrows(g, leaderboardRows.size(), maxShown, startIndex);
		
		
		g.drawString("Leaderboard", screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
		y += (lineHeight + 3);
		for(int i=startIndex; i < maxShown+startIndex; i++) {
			if(i < leaderboardRows.size()) {	// Check to see if there is enough data at this index
				// Each row must hold an Integer under "rank" and "score" and a String under
				// "name".
				Hashtable row = (Hashtable)(leaderboardRows.elementAt(i));
				Integer r = (Integer)(row.get("rank"));
				String s = (String)(row.get("name"));
				Integer sc = (Integer)(row.get("score"));
				String rankName;
				// When playerStats is set, the last row is the player's own row added by
				// loadLeaderboard. It is drawn as Best Rank and Best Score instead of a ranked
				// entry.
				if(playerStats==null || i!=leaderboardRows.size()-1)
					rankName = r.toString() + ". " + s;
				else {
					rankName = "Best Rank: " + r.toString();
					g.drawString("Best Score: " + sc.toString(), x, y + lineHeight, Graphics.TOP | Graphics.LEFT);
				}

				g.drawString(rankName,x,y, Graphics.TOP | Graphics.LEFT);
				if(playerStats==null || i!=leaderboardRows.size()-1) {
					g.drawString(sc.toString(),screenWidth-x,y + lineHeight, Graphics.TOP | Graphics.RIGHT);
				}
			}
			y += lineHeight * 2;
		}
		// Write the options that are available to the user.
		g.drawString("OK", 2, screenHeight-2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Back", screenWidth-2, screenHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void drawStats(Graphics g) {
		//Write the options that are available to the user
		g.drawString("Back", screenWidth-2, screenHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
		
		// loadStats enters this state even when no table came back, so null means the player has
		// no stats.
		if(playerStats == null) {
			g.drawString("You have no stats.", screenWidth/2, screenHeight/2 - font.getHeight() - 2,
						Graphics.HCENTER | Graphics.TOP);
		}
		else {
			String[][] statList = new String[5][2];
			statList[0][0] = "bestRank";	statList[0][1] ="Best Rank:";
			statList[1][0] = "highScore";	statList[1][1] ="Best Score:";
			statList[2][0] = "lowScore";	statList[2][1] ="Worst Score:";
			statList[3][0] = "avgScore";	statList[3][1] ="Avg. Score:";
			statList[4][0] = "gamesPlayed";	statList[4][1] ="Games Played:";
	
			int y = 2;
			int x = 3;
			int lineHeight = font.getHeight() + 2;
			g.drawString(userName, screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
			y += (lineHeight + 3);
			String label;
			String text;
			
			/* Print out the label and value of the stat in the player's Hashtable. If the
			 * value happens to be a Hashtable, print the value of the stat's 'score' variable.
			 */
			for (int i=0; i<statList.length; i++) {
				label = statList[i][1];
				Object statObject = playerStats.get(statList[i][0]);
				text = "";
				// Each stat value is either a Hashtable holding "score" or a String. Any other
				// type makes the cast fail.
				if (statObject instanceof Hashtable) {
					text = ((Hashtable)statObject).get("score").toString();
				}
				else {
					text = (String) statObject;
				}
				
				g.drawString(label,x,y, Graphics.TOP | Graphics.LEFT);
				g.drawString(text,screenWidth-x, y, Graphics.TOP | Graphics.RIGHT);
				y += lineHeight;
			}
		}
	}

	public void drawProcessing(Graphics g) {
		g.drawString("Processing...", screenWidth/2, screenHeight/2 - font.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Please Wait", screenWidth/2, screenHeight/2 + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
	}

	public void drawPostPrompt(Graphics g) {
		g.drawString("Post Score", screenWidth/2, screenHeight/2 - font.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("To Game Room?", screenWidth/2, screenHeight/2 + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Yes", 2, screenHeight-2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("No", screenWidth-2, screenHeight-2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void clearBackground(Graphics g) {
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(bgColor);
		g.fillRect(0,0,screenWidth,screenHeight);
	}

	public void paint(Graphics g) {
		clearBackground(g);
		g.setColor(textColor);
		g.setFont(font);
		// If there's an error, print it. If not, go by state.
		if(errorMessage != null) {
			drawError(g);
			// The welcome text is also drawn over an error screen. This is needed because paint
			// returns before the check further down.
			if(state == STATE_WELCOME_BACK){
				int centX = screenWidth/2;
				int centY = screenHeight/2 - 6;
				g.drawString("Welcome Back", centX, centY, Graphics.HCENTER|Graphics.TOP);
				g.drawString(userName, centX, centY + font.getHeight() + 2, Graphics.HCENTER|Graphics.TOP);
				g.drawString("Ok", 2, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
			}
			return;
		}else if(state == STATE_PROCESSING) {
			drawProcessing(g);
		}else if(state == STATE_MAIN_MENU) {
			drawMenu(g);
		}else if(state == STATE_USER_INFO) {
			drawUserInfo(g); 
		}else if(state == STATE_GAME_MENU) {
			drawMenu(g);
		}else if(state == STATE_LEADERBOARD) {
			drawLeaderboard(g, scrollOffset);
		}else if(state == STATE_RATE) {
			drawMenu(g);
		}else if(state == STATE_RATED) {
			drawRated(g);
		}else if(state == STATE_RECOMMENDED) {
			drawRated(g);
		}else if(state == STATE_STATS) {
			drawStats(g);
		} else if(state == STATE_POST_PROMPT) {
			drawPostPrompt(g);
		}
		
		if(state == STATE_WELCOME_BACK){
			int centX = screenWidth/2;
			int centY = screenHeight/2 - 6;
			g.drawString("Welcome Back", centX, centY, Graphics.HCENTER|Graphics.TOP);
			g.drawString(userName, centX, centY + font.getHeight() + 2, Graphics.HCENTER|Graphics.TOP);
			g.drawString("Ok", 2, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public void handleKeyState(int keyCode, boolean isPressed) {
		// Negative codes are the device's arrow, soft and send keys
		if(keyCode==-1 || keyCode==Canvas.KEY_NUM2)
			upPressed = isPressed;
		else if(keyCode==-2 || keyCode==Canvas.KEY_NUM8)
			downPressed = isPressed;
		else if(keyCode==-3 || keyCode==Canvas.KEY_NUM4)
			leftPressed = isPressed;
		else if(keyCode==-4 || keyCode==Canvas.KEY_NUM6)
			rightPressed = isPressed;
		else if(keyCode==-5 || keyCode==KEY_SOFTKEY1 || keyCode==-10)
			this.selectPressed = isPressed;
		else if(keyCode==KEY_SOFTKEY2)
			this.backPressed = isPressed;
	}

	/**
	* PUBLIC:  void resetKeys()
	* Makes all key-based flags inactive
	* */
	public void resetKeys() {
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		selectPressed = false;
		backPressed = false;
	}

	public void loadLeaderboard() {
		int subGameCode = 1;
		try {
			// If the property is missing or not a number, parseInt throws and the code falls back
			// to 1.
			subGameCode =  Integer.parseInt(midlet.getAppProperty("PCS-Group-Code"));
		} catch(Exception e) {
			subGameCode = 1;
		}
		Vector newLeaderboard = ((UMidlet) midlet).requestLeaders(subGameCode);
		// The state stays unchanged here, so a request error is shown on the current screen.
		if(newLeaderboard == null || errorMessage != null)
			return;

		leaderboardRows = newLeaderboard;

		playerStats = ((UMidlet) midlet).requestStats(subGameCode);

		if (playerStats != null) {
			Hashtable statsRow = new Hashtable();
			// "bestRank" must be a numeric String and "highScore" a Hashtable holding "score".
			Integer rank = Integer.valueOf(((String)playerStats.get("bestRank")));
			String name = GameCanvas.userName;
			Object highScoreObj = ((Hashtable)playerStats.get("highScore")).get("score");
			statsRow.put("rank",rank);
			statsRow.put("name",name);
			statsRow.put("score",highScoreObj);

			if(leaderboardRows != null) { // This condition will probably always be true
				// The player's row must stay last, because drawLeaderboard treats the last row as
				// the player's.
				leaderboardRows.insertElementAt(statsRow, leaderboardRows.size());
			}
		}
		if(leaderboardRows == null)
			return;
		state = STATE_LEADERBOARD;
	}

	public void loadStats() {
		int subGameCode = 1;
		try {
			subGameCode =	Integer.parseInt(midlet.getAppProperty("PCS-Group-Code"));
		} catch(Exception e) {
			subGameCode = 1;
		}
		playerStats = ((UMidlet) midlet).requestStats(subGameCode);
		state = STATE_STATS;
	}

	public void keyPressed(int keyCode) {
		// A key press while an error is shown only clears it and repaints. It does nothing else.
		if(errorMessage != null) {
			errorMessage = null;
			repaint();
			serviceRepaints();
			return;
		}
		// Only the flag for the current key is set. keyReleased clears it again.
		resetKeys();
		handleKeyState(keyCode,true);

		
		if(state == STATE_WELCOME_BACK){
			if(selectPressed)
				state = STATE_NONE;
			
		} else if(state == STATE_MAIN_MENU) {
			if(upPressed) {
				selectedIndex--;
				if(selectedIndex < 1)
					selectedIndex = menuItems.length-1;
			} else if(downPressed) {
				selectedIndex++;
				if(selectedIndex >= menuItems.length)
					selectedIndex = 1;
			} else if(selectPressed) {
				if(selectedIndex==1) {
					isGuest = false;
					// After a failed start, row 1 is Guest even when a name is stored.
					if(userName == null || userName.equals("") || UMidlet.startFailed) {
						state = STATE_USER_INFO;
						if(UMidlet.startFailed == true) {
							isGuest = true;
							UMidlet.gameRoomOn = false;
							state = STATE_NONE;
						}
					}
					else {
						state = STATE_WELCOME_BACK;
					}
				} else if(selectedIndex==2) {
					isGuest = true;
					UMidlet.gameRoomOn = false;
					state = STATE_NONE;
				}
			} else if (backPressed) {
				AppManager.setGameState(4);
			}
			
		} else if(state == STATE_USER_INFO) {
			if(selectPressed) {
				((UMidlet) midlet).connectWithPhone(userName, userPhone);
				if(errorMessage == null) {
					state = STATE_NONE;
				}
			} else if(backPressed) {
				// The fields are disabled on leaving. drawUserInfo enables them again on every
				// paint.
				nameField.disable();
				phoneField.disable();
				userName = null;
				userPhone = null;
				setState(STATE_MAIN_MENU);
			} else if (keyCode == -1 || keyCode == -2) { //change the editing mode
				editingName = !editingName;
				
			} else if (editingName) {
				nameField.pressKey(keyCode);
			} else if(!editingName) {
				phoneField.pressKey(keyCode);
			}
			
		} else if(state == STATE_GAME_MENU) {
			if(upPressed) {
				selectedIndex--;
				if(selectedIndex < 1)
					selectedIndex = menuItems.length-1;
			} else if(downPressed) {
				selectedIndex++;
				if(selectedIndex >= menuItems.length)
					selectedIndex = 1;
			} else if(selectPressed) {
				if (selectedIndex==1) {						// Leaderboard
					loadLeaderboard();
				} else if (selectedIndex == 2) {			// Rate Game
					setState(STATE_RATE);
				} else if (selectedIndex == 3) {			// Recommend Game
					((UMidlet) midlet).recommend();
					if(errorMessage == null)
						state = STATE_RECOMMENDED;
				} else if (selectedIndex == 4) {			// Stats
					loadStats();
				}
			} else if(backPressed) {
				returnToGameMenu = false;
				state = STATE_NONE;
			}

		} else if(state == STATE_LEADERBOARD) {
			if(downPressed && leaderboardRows != null) {
				// The offset may run up to the row count. drawLeaderboard clamps it back to the
				// last full page.
				if(scrollOffset + 1 <= leaderboardRows.size())
					scrollOffset++;
			} else if(upPressed && leaderboardRows != null) {
				if(scrollOffset - 1 >= 0)
					scrollOffset--;
			} else if (selectPressed) {
				state = STATE_NONE;
			} else if(backPressed) {
				state = STATE_NONE;
			}

		} else if(state == STATE_RATE) {
			if(upPressed) {
				selectedIndex--;
				if(selectedIndex < 1)
					selectedIndex = menuItems.length-1;
			} else if(downPressed) {
				selectedIndex++;
				if(selectedIndex >= menuItems.length)
					selectedIndex = 1;
			}
		
			// The rate menu lists 10 down to 1, so the rating is 11 minus the index. Index 1 ("10
			// The Best") gives 10, index 6 ("5 Average") gives 5, and index 10 gives 1.
			int rating = 11 - selectedIndex;
			if(selectPressed) {
				((UMidlet) midlet).rate((short) rating);

				if(errorMessage == null)
					state = STATE_RATED;
			} else if (backPressed) {
				state = STATE_NONE;
			}

		} else if(state == STATE_RATED) {
			state = STATE_NONE;

		} else if(state == STATE_RECOMMENDED) {
			state = STATE_NONE;

		} else if(state == STATE_STATS) {
			if(backPressed) {
				state = STATE_NONE;
			}

		} else if (state == STATE_POST_PROMPT) {
			if (selectPressed) {
				int subGameCode = 1;
				try {
					subGameCode =  Integer.parseInt(midlet.getAppProperty("PCS-Group-Code"));
				} catch(Exception e) {
					subGameCode = 1;
				}
				Hashtable fields = new Hashtable();	// No extra fields to send to server
				((UMidlet) midlet).postScore(score, fields, subGameCode);

				if(errorMessage == null)
					loadLeaderboard();
			} else if (backPressed) {
				state = STATE_NONE;
			}
		}

		// When returnToGameMenu is set, leaving any screen returns to the game menu instead of
		// closing this canvas.
		if(state == STATE_NONE && returnToGameMenu==true) { // Go back to the game menu
			setState(STATE_GAME_MENU);
		} else if(state == STATE_NONE) {
			// This goes back to the previous screen only when it is not a GameCanvas. Otherwise
			// the game starts.
			if(((UMidlet) midlet).previousScreen != null && ((UMidlet) midlet).previousScreen instanceof GameCanvas==false){
				AppManager.showScreen(Display.getDisplay(midlet), ((UMidlet) midlet).previousScreen);
			}
			else{
				((UMidlet) midlet).startGame();
			}
			// This skips the repaint, since this canvas is being left.
			return;
		}
	
		repaint();
		serviceRepaints();
	}

	public void keyReleased(int keyCode) {
		resetKeys();
	}

	public void showNotify() {
		repaint();
		serviceRepaints();
	}

    /**
    * PUBLIC: void setMidlet(ScoreMIDlet mid)
    * User method. Sets the associated ScoreMIDlet so arrivals of data can cause the display manager to do something
    * @param mid The midlet associated with this display manager.
    */
	public void setMidlet(ScoreMIDlet mid) {
		midlet = mid;
	}
}
