/*
 * Shows a full-screen list of five language names, lets the player move a highlight with the
 * keypad, and builds the chosen string table; other code then reads that table through getString.
 * handleKey and handleSoftKey move the selection or load a table, markDirty asks for a repaint,
 * and paint redraws only while that flag is set. The selected index ties these together. It picks
 * the highlighted row, sets the two soft-key captions in that row's own language, and, through
 * languageIndices and languageFlags, chooses which table loadStrings builds. isLanguageChosen
 * turns true once a table exists.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LanguageMenu
{
  /**
   * Each value is a single bit, and loadStrings maps it to one table: 1 English, 2 French, 4
   * Italian, 8 Spanish, 16 German.
   */
  private static final int[] languageFlags = { 1, 2, 4, 8, 16 };

  /**
   * Holds, for each flag, its row in languageNames and softKeyLabels; the constructor fills it.
   */
  private int[] languageIndices = new int[languageFlags.length];
  private int selected = 0;
  private boolean dirty = true;
  private StyledFont font;
  private GameScreen canvas;
  private String[] languageNames = { "English", "Fran\u00e7ais", "Italiano", "Espa\u00f1ol", "Deutsch" };
  /**
   * Each row lines up with languageNames. Entry [0] is the caption that makes handleSoftKey return
   * false, and entry [1] is the caption that loads the language.
   */
  private String[][] softKeyLabels = { { "EXIT", "SELECT" }, { "SORTIR", "CHOISIR" }, { "ESCI", "SELEZIONA" }, { "SALIR", "ELEGIR" }, { "BEENDEN", "W\u00c4HLEN" } };

  private StringTable strings = null;

  public boolean isLanguageChosen()
  {
    return this.strings != null;
  }

  private void loadStrings(int languageFlag)
  {
    switch (languageFlag)
    {
    case 1:
      this.strings = new EnglishStrings();
      break;
    case 2:
      this.strings = new FrenchStrings();
      break;
    case 4:
      this.strings = new ItalianStrings();
      break;
    case 8:
      this.strings = new SpanishStrings();
      break;
    case 16:
      this.strings = new GermanStrings();
    }
  }

  public LanguageMenu(GameScreen canvas)
  {
    // With a single flag there is nothing to choose, so that table is built at once and no canvas,
    // font or captions are set up.
    if (languageFlags.length == 1)
    {
      loadStrings(languageFlags[0]);
    }
    else
    {
      this.canvas = canvas;
      // The font size is a twelfth of the canvas height; for example, a 240-pixel canvas asks for
      // size 20.
      this.font = new StyledFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.canvas.getHeight() / 12);

      // map each language flag to its position via its set-bit count
      for (int i = 0; i < languageFlags.length; i++)
      {
        // Counts shifts until n reaches zero, which gives the bit length. For example, flag 8
        // steps through 8, 4, 2 and 1, giving 4, so it is stored as index 3. For flags below 32
        // the mask test always passes, so flags 1 to 16 map to indices 0 to 4.
        int bits = 0;
        for (int n = languageFlags[i]; n > 0; n >>= 1)
        {
          if ((n & 0x1F) != 0) {
            bits++;
          }
        }
        this.languageIndices[i] = (bits - 1);
      }

      // The captions start out in the language of the initial row.
      this.canvas.setSoftKeyLabel(1, this.softKeyLabels[this.languageIndices[this.selected]][0]);
      this.canvas.setSoftKeyLabel(2, this.softKeyLabels[this.languageIndices[this.selected]][1]);
    }
  }

  public void handleKey(int keyCode)
  {
    try
    {
      if (keyCode == FullCanvas.KEY_SOFTKEY1)
      {
        this.canvas.commandAction(this.canvas.softKeyCommands[1], null);
      }
      else if (keyCode == FullCanvas.KEY_SOFTKEY2)
      {
        this.canvas.commandAction(this.canvas.softKeyCommands[0], null);
      }
      else
      {
        int prevSelected = this.selected;
        int gameAction = this.canvas.getGameAction(keyCode);

        if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP))
        {
          // Movement stops at the first and last rows, and each move relabels both soft keys in
          // the newly highlighted language.
          if (this.selected > 0)
          {
            this.selected -= 1;
            this.canvas.setSoftKeyLabel(1, this.softKeyLabels[this.languageIndices[this.selected]][0]);
            this.canvas.setSoftKeyLabel(2, this.softKeyLabels[this.languageIndices[this.selected]][1]);
          }
        }
        else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN))
        {
          if (this.selected < this.languageNames.length - 1)
          {
            this.selected += 1;
            this.canvas.setSoftKeyLabel(1, this.softKeyLabels[this.languageIndices[this.selected]][0]);
            this.canvas.setSoftKeyLabel(2, this.softKeyLabels[this.languageIndices[this.selected]][1]);
          }
        }
        else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE))
        {
          // Building the table makes isLanguageChosen true and getString usable; the flag is found
          // through the row's index.
          loadStrings(languageFlags[this.languageIndices[this.selected]]);
        }

        // Only a changed selection requests a repaint, so pressing Up on the first row leaves the
        // screen as it is.
        if (prevSelected != this.selected)
          markDirty();
      }
    }
    catch (Exception e)
    {
    }
  }

  public boolean handleSoftKey(String softKeyLabel)
  {
    // Matches against the current row's captions only. With Deutsch highlighted, the German select
    // caption loads GermanStrings and returns true, and the German exit caption returns false. Any
    // other label returns true and changes nothing.
    if (softKeyLabel.equals(this.softKeyLabels[this.languageIndices[this.selected]][1]))
    {
      loadStrings(languageFlags[this.languageIndices[this.selected]]);
      return true;
    }
    if (softKeyLabel.equals(this.softKeyLabels[this.languageIndices[this.selected]][0]))
    {
      return false;
    }

    return true;
  }

  public void markDirty()
  {
    this.dirty = true;
  }

  public String getString(int id) {
    // Valid only once isLanguageChosen is true, since strings stays null until then.
    return this.strings.getEntry(id);
  }

  public void paint(Graphics g)
  {
    if (this.dirty)
    {
      this.font.setShadowColor(0);
      this.font.setShadowOffset(1, 1);

      // The background and highlight colours change once a table has been loaded.
      g.setColor(this.strings != null ? 4196864 : 8393728);
      g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

      int itemHeight = this.font.getHeight() + 2;
      // Centres the whole list vertically. For example, with a 240-pixel canvas and a font height
      // of 20, itemHeight is 22 and the five rows take 110 pixels, so baseY is 65. The third row,
      // selected index 2, is then highlighted from y=109.
      int baseY = (this.canvas.getHeight() - itemHeight * this.languageNames.length) / 2;

      int highlightY = baseY + this.selected * itemHeight;
      g.setColor(this.strings != null ? 16744576 : 16711680);
      g.fillRect(0, highlightY, this.canvas.getWidth(), itemHeight);

      for (int i = 0; i < this.languageIndices.length; i++)
      {
        // The selected row has its own text colour; the other rows use one of two colours,
        // depending on whether a table is loaded.
        this.font.setTextColor(this.selected == i ? 16777215 : this.strings == null ? 16752768 : 4210752);

        this.font.drawTextAligned(g, this.languageNames[this.languageIndices[i]], (this.canvas.getWidth() - this.font.measureWidth(this.languageNames[this.languageIndices[i]])) / 2, baseY + itemHeight * i, 0);
      }

      if (this.strings != null)
      {
        // Once a table exists, its slot 3 text is centred in the row after the last language name.
        String msg = this.strings.getEntry(3);
        this.font.setTextColor(16777215);
        this.font.drawTextAligned(g, msg, (this.canvas.getWidth() - this.font.measureWidth(msg)) / 2, baseY + itemHeight * this.languageNames.length, 0);
      }

      // The soft keys are drawn last so they sit over the filled background, and then dirty is
      // cleared until markDirty is called again.
      this.canvas.drawSoftKeys(g);

      this.dirty = false;
    }
  }
}
