/*
 * Fills the entries array inherited from StringTable with the English interface texts. Each text
 * sits at a fixed index, and the French and Spanish tables fill the same indices with their
 * translations. The constructor does all the work. Index 16 is a long instructions page written in
 * the tag markup that RichTextPanel.setText turns into colored, aligned rows.
 */
package unnamed;

/**
 * This class contains the string table in English.
 */
public class EnglishStrings extends StringTable {
	public EnglishStrings() {
		entries[0] = "Contra (TM)";
		entries[1] = "© 1986 2006 EXAMPLE GAMES";
		entries[2] = "";
		entries[3] = "Loading...";
		entries[4] = "Sound";
		entries[5] = "On";
		entries[6] = "Off";
		entries[7] = "Pause";
		entries[8] = "Resume";
		entries[9] = "End";
		entries[10] = "Back";
		entries[11] = "Exit";
		entries[12] = "Select";
		entries[13] = "Play Game";
		entries[14] = "Instructions";
		entries[15] = "The End";
		// In this markup each <color=x> letter selects a color in RichTextPanel: w white, r red, g
		// green, y yellow, b blue. A <align=l10> right after a label ends that row without
		// advancing and moves the left edge to 10 percent of the panel width. The following "\n"
		// then puts the description on the next row, indented, and <align=l> returns to the
		// margin. The controls list uses the same pattern, with the key on one row and the action
		// indented below it.
		entries[16] = "<align=c><color=g>Objectives\n" +
			"<align=l><color=w>You must destroy the base of <color=r>Red Falcon<color=w>, an organization that is plotting to conquer the earth. " + 
			"Face a multitude of challenges to complete the mission. " +
			"Battle with the soldiers of <color=r>Red Falcon<color=w> and fight through 3D mazes and underground security systems until you reach the ultimate challenge.\n" + 
			"To assist you, four different bonus weapons are awarded for destroying small flashing sensors.\n" +
			"<color=y>Machine Gun<align=l10>\n" +
			"<color=w>Fire with machine gun force.\n" +
			"<color=y><align=l>Laser<align=l10>\n" +
			"<color=w>Shoots lasers instead of bullets.\n" +
			"<color=y><align=l>Spread Gun<align=l10>\n" +
			"<color=w>Bullets spread out in several directions.\n" +
			"<color=y><align=l>Fireball<align=l10>\n" +
			"<color=w>Shoots fireballs instead of bullets.\n" +
			"<color=w><align=l>\n" +
			"Annihilate the large sensor at the end of each stage to advance to the next stage. There are three stages in the game:\n" +
			"<color=g>1. Jungle<align=l10><color=w>\n" +
			"Fight through the depths of the jungle, shooting the soldiers of <color=r>Red Falcon<color=w> to reach the entrance to the enemy base, then destroy the larger sensor to enter the base.\n" +
			"<color=g><align=l>2. Inside Enemy Base<align=l10><color=w>\n" +
			"Weave through an underground maze, shooting sensors at each corner and avoiding enemy attacks and the electric wave. Destroy the final sensor to reach the core of the base.\n" +
			"<color=g><align=l>3. Core of Enemy Base<align=l10><color=w>\n" +
			"Destroy <color=r>red<color=w> and <color=b>blue<color=w> flashing sensors, then the giant moving eyeball.\n" +
			"\n" +
			"<align=c><color=g>Controls\n" +
			"<color=w><align=l>Select, 5:<align=l10>\n" +
			"Jump<align=l>\n" +
			"Down, 8:<align=l10>\n" +
			"Crouch<align=l>\n" +
			"Left, 4:<align=l10>\n" +
			"Run Left<align=l>\n" +
			"Right, 6:<align=l10>\n" +
			"Run Right<align=l>\n" +
			"#:<align=l10>\n" +
			"Pause<align=l>\n" +
			"1, 3, 7, 9:<align=l10>\n" +
			"Diagonal Fire and Move<align=l>\n" +
			"*:<align=l10>\n" +
			"Toggle Autofire<align=l>\n" +
			"0:<align=l10>\n" +
			"Manual Fire" +
			"<align=c>\n" +
			"\n" +
			"Use the navigation key to aim.\n" +
			"Press Down + Jump at the same time to drop to a lower platform.\n";
		entries[17] = "Hit Any Key";
		// Image file name; the French and Spanish tables each name a different file at this index.
		entries[18] = "pa.png";
		entries[19] = "Yes";
		entries[20] = "No";
		entries[21] = "Exit?";
		entries[22] = "About";
		// Indices 23 and 24 are assigned only in this table; the French and Spanish tables stop at
		// index 22.
		entries[23] = "No, just quit";
		entries[24] = "Would you like to view other Example Games titles?";
	}
}
