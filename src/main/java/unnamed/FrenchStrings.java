/*
 * Fills the entries array inherited from StringTable with French texts at the same indices the
 * English table uses, so a lookup by index returns the translation. Only indices 0 to 22 are
 * assigned here; 23 and 24 are not touched. Index 16 is the instructions page in the tag markup
 * that RichTextPanel.setText parses.
 */
package unnamed;

/**
 * This class contains the string table in French.
 */
public class FrenchStrings extends StringTable {
	public FrenchStrings() {
		entries[0] = "Contra (TM)";
		entries[1] = "© 1986 2006 EXAMPLE GAMES";
		entries[2] = "";
		entries[3] = "Chargement...";
		entries[4] = "Son";
		// Indices 5 and 6 carry Oui and Non here, where the English table has On and Off.
		entries[5] = "Oui";
		entries[6] = "Non";
		entries[7] = "Pause";
		entries[8] = "Reprendre";
		entries[9] = "Fin";
		entries[10] = "Retour";
		entries[11] = "Quitter";
		entries[12] = "Choisir";
		entries[13] = "Jouer";
		entries[14] = "Mode d'emploi";
		entries[15] = "Partie terminée";
		// Keeps the English page's tag layout: label rows end in <align=l10>, and the description
		// sits on the next row, so both languages lay out in the same shape. It adds a centered
		// line before the Commandes heading. The <align=c> there centers each row on half the
		// panel width, and it stays in force across the blank "\n" until the <color=w><align=l>
		// that starts the key list.
		entries[16] = "<align=c><color=g>Objectifs\n" +
			"<align=l><color=w>Vous devez détruire la base du <color=r>Faucon rouge<color=w>, organisation cherchant à conquérir la Terre. " + 
			"Il vous faudra relever de multiples défis pour mener votre mission à bien. " +
			"Mesurez-vous aux soldats du <color=r>Faucon rouge<color=w> dans des labyrinthes en 3D et déjouez les systèmes de sécurité jusqu'au combat final.\n" + 
			"Vous pouvez gagner quatre armes supplémentaires en détruisant les petits capteurs clignotants.\n" +
			"<color=y>Mitrailleuse<align=l10>\n" +
			"<color=w>Tire un déluge de balles.\n" +
			"<color=y><align=l>Laser<align=l10>\n" +
			"<color=w>Tire des rayons laser au lieu de balles.\n" +
			"<color=y><align=l>Fusil à dispersion<align=l10>\n" +
			"<color=w>Les balles partent dans plusieurs directions à la fois.\n" +
			"<color=y><align=l>Boule de feu<align=l10>\n" +
			"<color=w>Tire des boules de feu au lieu de balles.\n" +
			"<color=w><align=l>\n" +
			"Détruisez le gros capteur situé à la fin de chaque niveau pour passer au niveau suivant. Il y a trois niveaux dans le jeu:\n" +
			"<color=g>1. Dans la jungle<align=l10><color=w>\n" +
			"Affrontez les soldats du <color=r>Faucon rouge<color=w> au coeur de la jungle pour atteindre leur base, puis détruisez le gros capteur pour pénétrer à l'intérieur.\n" +
			"<color=g><align=l>2. A l'intérieur de la base ennemie<align=l10><color=w>\n" +
			"Négociez un labyrinthe souterrain en détruisant tous les capteurs et en évitant les attaques ennemies et l'onde électrique. Détruisez le dernier capteur pour atteindre le coeur de la base.\n" +
			"<color=g><align=l>3. Le coeur de la base ennemie<align=l10><color=w>\n" +
			"Détruisez les capteurs clignotants de couleur <color=r>rouge<color=w> et <color=b>bleue<color=w>, puis l'oeil mobile géant.\n" +
			"\n" +
			"<align=c>Ceci est la 1ère partie de la série Contra.\n" +
			"\n" +
			"<align=c><color=g>Commandes\n" +
			"<color=w><align=l>Sélectionner, 5:<align=l10>\n" +
			"Sauter<align=l>\n" +
			"A terre, 8:<align=l10>\n" +
			"S'accroupir<align=l>\n" +
			"Gauche, 4:<align=l10>\n" +
			"Courir à gauche<align=l>\n" +
			"Droite, 6:<align=l10>\n" +
			"Courir à droite<align=l>\n" +
			"#:<align=l10>\n" +
			"Pause<align=l>\n" +
			"1, 3, 7, 9:<align=l10>\n" +
			"Tir et déplacement en diagonale<align=l>\n" +
			"*:<align=l10>\n" +
			"Tir automatique oui/non<align=l>\n" +
			"0:<align=l10>\n" +
			"Tir manuel" +
			"<align=c>\n" +
			"\n" +
			"Utilisez la touche de navigation pour viser.\n" +
			"Appuyez sur A terre + Sauter en même temps pour sauter sur une plate-forme inférieure.\n";
		entries[17] = "App. sur 1 tche";
		// Image file name at the index where the English table names a different file.
		entries[18] = "pb.png";
		entries[19] = "Oui";
		entries[20] = "Non";
		entries[21] = "Quitter?";
		// The table ends here at index 22.
		entries[22] = "A Propos";
	}
}
