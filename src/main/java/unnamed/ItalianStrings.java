/*
 * Sets slots 0 to 22 of the inherited entries array to Italian text, keeping the same slot
 * meanings as the German table. A caller that asks for a number therefore gets the same kind of
 * message whichever language was chosen. LanguageMenu.loadStrings creates this table for flag 4,
 * the row shown as Italiano.
 */
package unnamed;

public class ItalianStrings extends StringTable
{
  public ItalianStrings()
  {
    this.entries[0] = "Contra (TM)";
    this.entries[1] = "\u00A9 1986 2006 EXAMPLE GAMES";

    this.entries[2] = "";

    // LanguageMenu.paint reads this slot through getEntry(3) and draws it centred beneath the
    // language list once this table has been loaded.
    this.entries[3] = "Caricando...";

    this.entries[4] = "Suono";
    // Slots 5 and 6 are the state words for the sound label in slot 4; slots 19 and 20 repeat them
    // as separate entries.
    this.entries[5] = "S\u00EC";
    this.entries[6] = "No";
    this.entries[7] = "Pausa";
    this.entries[8] = "Riprendi";
    this.entries[9] = "Fine";
    this.entries[10] = "Indietro";

    this.entries[11] = "Esci";
    this.entries[12] = "Seleziona";
    this.entries[13] = "Gioca";
    this.entries[14] = "Istruzioni";
    this.entries[15] = "Fine partita";

    // Slot 16 is the full help page as one string. The <color=…> and <align=…> tags follow the
    // same order as in the German table, and the body text is built from pieces joined with +.
    this.entries[16] = "<align=c><color=g>Obiettivi\n<align=l><color=w>Devi distruggere la base di <color=r>Red Falcon<color=w>, un'organizzazione che vuole conquistare la Terra. Per completare la missione devi superare numerose sfide: lottare contro i soldati di <color=r>Red Falcon<color=w> e passare indenne attraverso labirinti e sistemi di sicurezza sotterranei in 3D fino a raggiungere la sfida decisiva.\n" + "Come aiuto, distruggendo i piccoli sensori lampeggianti puoi ottenere quattro diverse armi.\n" + "<color=y>Machine Gun<align=l10>\n" + "<color=w>Una rapida mitragliatrice.\n" + "<color=y><align=l>Laser<align=l10>\n" + "<color=w>Per sparare raggi laser invece dei normali proiettili.\n" + "<color=y><align=l>Spread Gun<align=l10>\n" + "<color=w>I proiettili vengono sparati in pi\u00F9 direzioni.\n" + "<color=y><align=l>Fireball<align=l10>\n" + "<color=w>Per sparare proiettili di fuoco invece dei normali proiettili.\n" + "<color=w><align=l>\n" + "Per proseguire nel gioco, devi annientare il grande sensore che si trova alla fine di ciascuno dei tre livelli:\n" + "<color=g>1. Giungla<align=l10><color=w>\n" + "Combatti nella fitta giungla eliminando i soldati di <color=r>Red Falcon<color=w> per raggiungere l'entrata della base nemica. Qui devi distruggere il sensore pi\u00F9 grande per entrare nella base.\n" + "<color=g><align=l>2. Base nemica<align=l10><color=w>\n" + "Fatti strada in un labirinto sotterraneo, sparando ai sensori situati in ogni angolo ed evitando gli attacchi nemici e il campo di elettricit\u00E0. Per raggiungere il nucleo della base devi distruggere il sensore finale.\n" + "<color=g><align=l>3. Nucleo della base nemica<align=l10><color=w>\n" + "Distruggi i sensori lampeggianti <color=r>rossi<color=w> e <color=b>blu<color=w> e il gigantesco occhio mobile.\n\n" + "<align=c>Questo gioco \u00E8 la prima parte della serie Contra.\n" + "\n<align=c>" + "<color=g>Comandi\n" + "<color=w><align=l>" + "Tasto selezione, 5:<align=l10>\n" + "Salta<align=l>\n" + "Gi\u00F9, 8:<align=l10>\n" + "Abbassati<align=l>\n" + "Sinistra, 4:<align=l10>\n" + "Corri a sinistra<align=l>\n" + "Destra, 6:<align=l10>\n" + "Corri a destra<align=l>\n" + "#:<align=l10>\n" + "Pausa<align=l>\n" + "1, 3, 7, 9:<align=l10>\n" + "Muoviti e spara in diagonale<align=l>\n" + "*:<align=l10>\n" + "Fuoco automatico<align=l>\n" + "0:<align=l10>\n" + "Fuoco manuale<align=c>\n" + "\n" + "Usa i tasti di navigazione per mirare.\n" + "Premi Gi\u00F9 + Salta allo stesso tempo per saltare su una piattaforma pi\u00F9 in basso.\n" + "";

    this.entries[17] = "Premi un tasto";
    // Slot 18 is an image file name rather than display text, and it differs from the German
    // table's file.
    this.entries[18] = "pc.png";

    this.entries[19] = "S\u00EC";
    this.entries[20] = "No";
    // Slot 21 is the question form of the exit word in slot 11.
    this.entries[21] = "Esci?";
    this.entries[22] = "Informazioni";
  }
}
