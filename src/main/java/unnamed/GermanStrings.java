/*
 * Sets slots 0 to 22 of the inherited entries array to German text. Callers read it only by slot
 * number, through getEntry or LanguageMenu.getString, so each slot must mean the same thing here
 * as in the Italian table. LanguageMenu.loadStrings creates this table for flag 16, the row listed
 * as Deutsch. Right after that choice, LanguageMenu.paint draws slot 3 as the status line under
 * the language list.
 */
package unnamed;

public class GermanStrings extends StringTable
{
  public GermanStrings()
  {
    // Slots 0 and 1 hold the same title and notice text as the Italian table; only the later slots
    // are translated.
    this.entries[0] = "Contra (TM)";
    this.entries[1] = "\u00A9 1986 2006 EXAMPLE GAMES";

    this.entries[2] = "";

    // LanguageMenu.paint centres this text in the row just below the last language name, and only
    // once a table has been loaded.
    this.entries[3] = "Lade...";

    // Slot 4 is the sound label, and slots 5 and 6 are its two state words.
    this.entries[4] = "Ton";
    this.entries[5] = "An";
    this.entries[6] = "Aus";
    this.entries[7] = "Pause";
    this.entries[8] = "Fortsetzen";
    this.entries[9] = "Ende";
    this.entries[10] = "Zur\u00FCck";

    // Slots 11 to 15 are menu words; slot 15 reuses the word from slot 9 here, while the Italian
    // table gives it longer text.
    this.entries[11] = "Verlassen";
    this.entries[12] = "Ausw\u00E4hlen";
    this.entries[13] = "Spielen";
    this.entries[14] = "Anleitungen";
    this.entries[15] = "Ende";

    // Slot 16 is the whole help page as one string. Plain text is mixed with <color=…> and
    // <align=…> tags and \n breaks, and the pieces are joined with +. The Italian table uses the
    // same tag sequence around its own text, so only the words between the tags change per
    // language.
    this.entries[16] = "<align=c><color=g>Ziele\n<align=l><color=w>Sie m\u00FCssen den St\u00FCtzpunkt von <color=r>Red Falcon<color=w> zerst\u00F6ren, einer Organisation, die nach der Weltherrschaft trachtet. Sie m\u00FCssen zahlreiche Herausforderungen bew\u00E4ltigen, um die Mission zu schaffen. K\u00E4mpfen Sie gegen die Soldaten von <color=r>Red Falcon<color=w> und schlagen Sie sich durch 3D-Labyrinthe und unterirdische Sicherheitssysteme bis zur letzten gro\u00DFen Herausforderung.\n" + "Zu Ihrer Unterst\u00FCtzung werden Sie f\u00FCr die Zerst\u00F6rung kleiner blinkender Sensoren mit vier verschiedenen Bonuswaffen belohnt.\n" + "<color=y>Maschinengewehr<align=l10>\n" + "<color=w>Schie\u00DFen Sie mit der Feuerkraft eines Maschinengewehrs.\n" + "<color=y><align=l>Laser<align=l10>\n" + "<color=w>Schie\u00DFt Laserstrahlen statt Kugeln ab.\n" + "<color=y><align=l>Streugewehr<align=l10>\n" + "<color=w>Die Kugeln werden in verschiedene Richtungen gestreut.\n" + "<color=y><align=l>Feuerball<align=l10>\n" + "<color=w>Schie\u00DFt Feuerb\u00E4lle statt Kugeln ab.\n" + "<color=w><align=l>\n" + "Zerst\u00F6ren Sie den gro\u00DFen Sensor am Ende jedes Levels, um ins n\u00E4chste Level zu kommen. Das Spiel hat drei Level:\n" + "<color=g>1. Urwald<align=l10><color=w>\n" + "K\u00E4mpfen Sie sich durch den tiefsten Urwald und schie\u00DFen Sie dabei auf die Soldaten von <color=r>Red Falcon<color=w>, um den Eingang zum St\u00FCtzpunkt des Gegners zu erreichen. Zerst\u00F6ren Sie dort den gro\u00DFen Sensor, um in den St\u00FCtzpunkt einzudringen.\n" + "<color=g><align=l>2. Im St\u00FCtzpunkt des Gegners<align=l10><color=w>\n" + "Irren Sie durch ein unterirdisches Labyrinth, zerschie\u00DFen Sie an jeder Ecke Sensoren und weichen Sie angreifenden Gegnern und der elektrischen Welle aus. Zerst\u00F6ren Sie den letzten Sensor, um ins Herz des St\u00FCtzpunkts vorzudringen.\n" + "<color=g><align=l>3. Herz des St\u00FCtzpunkts<align=l10><color=w>\n" + "Zerst\u00F6ren Sie <color=r>rot<color=w> und <color=b>blau<color=w> blinkende Sensoren und danach den riesigen, sich bewegenden Augapfel.\n" + "\n<align=c>Dies ist Teil 1 der Contra-Serie.\n" + "\n<align=c>" + "<color=g>Steuerung\n" + "<color=w><align=l>" + "Aktionstaste, 5:<align=l10>\n" + "Springen<align=l>\n" + "Unten, 8:<align=l10>\n" + "Ducken<align=l>\n" + "Links, 4:<align=l10>\n" + "Nach links rennen<align=l>\n" + "Rechts, 6:<align=l10>\n" + "Nach rechts rennen<align=l>\n" + "#:<align=l10>\n" + "Pause<align=l>\n" + "1, 3, 7, 9:<align=l10>\n" + "Diagonal feuern und bewegen<align=l>\n" + "*:<align=l10>\n" + "Automatisches Feuern ein/aus<align=l>\n" + "0:<align=l10>\n" + "Manuell feuern<align=c>\n" + "\n" + "Mit der Navigationstaste zielen.\n" + "Unten/8 + Aktionstaste/5 gleichzeitig dr\u00FCcken, um auf eine tiefere Plattform zu steigen.\n" + "";

    this.entries[17] = "Taste dr\u00FCcken";
    // Slot 18 holds an image file name rather than display text, and the name differs between this
    // table and the Italian one.
    this.entries[18] = "pd.png";

    // Slots 19 and 20 repeat the same two words as slots 5 and 6, but as separate entries that can
    // be changed on their own.
    this.entries[19] = "An";
    this.entries[20] = "Aus";
    // Slot 21 is a question built on the exit word in slot 11, and slot 22 is a separate menu
    // label.
    this.entries[21] = "Verlassen?";
    this.entries[22] = "\u00DCber";
  }
}
