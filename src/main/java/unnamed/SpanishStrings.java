/*
 * Fills the entries array inherited from StringTable with Spanish texts at the same indices as the
 * English table; indices 23 and 24 are not assigned here. Index 16 holds the instructions page in
 * the tag markup that RichTextPanel.setText turns into colored, aligned rows.
 */
package unnamed;

/**
 * This class contains the string table in Spanish.
 */
public class SpanishStrings extends StringTable {
	public SpanishStrings() {
		entries[0] = "Contra (TM)";
		entries[1] = "© 1986 2006 EXAMPLE GAMES";
		entries[2] = "";
		entries[3] = "Cargando...";
		entries[4] = "Sonido";
		// The same word fills index 19, and "No" fills both 6 and 20.
		entries[5] = "Sì";
		entries[6] = "No";
		entries[7] = "Pausa";
		entries[8] = "Continuar";
		entries[9] = "Abandonar";
		entries[10] = "Atrás";
		entries[11] = "Salir";
		entries[12] = "Elegir";
		entries[13] = "Jugar";
		entries[14] = "Instrucciones";
		entries[15] = "Fin";
		// Uses the same tag pattern as the other instructions pages, with labels on one row and
		// <align=l10> descriptions indented on the next. Long sentences are split across several
		// concatenated literals. Only the "\n" characters and the align tags decide rows; in wrap
		// mode the panel breaks the text between words to fit the width. A centered line before
		// the Controles heading stays centered until the <align=l> that starts the key list.
		entries[16] = "<align=c><color=g>Objetivos\n" +
			"<align=l><color=w>Debes destruir la base del <color=r>Red Falcon<color=w>, una organización que está planeando conquistar la tierra. " +
			"Enfréntante a montones de desafíos para completar la misión. " +
			"Pelea contra los soldados del <color=r>Red Falcon<color=w> y lucha a través de laberintos en 3D y de sistemas de seguridad subterráneos, " +
			"hasta alcanzar el desafío final.\n" +
			"Para ayudarte, contarás con cuatro armas extra diferentes, para destruir los pequeños sensores intermitentes.\n" +
			"<color=y>Ametralladora <align=l10>\n" +
			"<color=w>Dispara con toda la potencia de la ametralladora.\n" +
			"<color=y><align=l>Láser<align=l10>\n" +
			"<color=w>Dispara lásers en lugar de balas.\n" +
			"<color=y><align=l>Pistola expansiva<align=l10>\n" +
			"<color=w>Las balas salen disparadas en varias direcciones.\n" +
			"<color=y><align=l>Bola de fuego<align=l10>\n" +
			"<color=w>Dispara bolas de fuego en lugar de balas.\n" +
			"<color=w><align=l>\n" +
			"Destruye el sensor grande al final de cada nivel para pasar al siguiente nivel. El juego consta de tres niveles:\n" +
			"<color=g>1. Selva<align=l10><color=w>\n" +
			"Adéntrate en la selva espesa, disparando contra los soldados del <color=r>Red Falcon<color=w> para llegar a la entrada de la base enemiga, " +
			"y después destruye el sensor grande para acceder a la base.\n" +
			"<color=g><align=l>2. Interior de la base enemiga<align=l10><color=w>\n" +
			"Recorre un laberinto subterráneo, disparando a los sensores en cada esquina y evitando los ataques enemigos y la onda eléctrica. " +
			"Destruye el último sensor para acceder al corazón de la base.\n" +
			"<color=g><align=l>3. Corazón de la base enemiga<align=l10><color=w>\n" +
			"Destruye los sensores intermitentes <color=r>rojos<color=w> y <color=b>azules<color=w>, y después el ojo gigante en movimiento.\n" +
			"\n" +
			"<align=c>Ésta es la parte 1 de la serie Contra.\n" +
			"\n" +
			"<align=c><color=g>Controles\n" +
			"<color=w><align=l>Seleccionar, 5:<align=l10>\n" +
			"Saltar<align=l>\n" +
			"Abajo, 8:<align=l10>\n" +
			"Agacharse<align=l>\n" +
			"Izquierda, 4:<align=l10>\n" +
			"Correr hacia la izquierda<align=l>\n" +
			"Derecha, 6:<align=l10>\n" +
			"Correr hacia la derecha<align=l>\n" +
			"#:<align=l10>\n" +
			"Pausa<align=l>\n" +
			"1, 3, 7, 9:<align=l10>\n" +
			"Disparo y movimiento diagonal<align=l>\n" +
			"*:<align=l10>\n" +
			"Cambiar Disparo automático<align=l>\n" +
			"0:<align=l10>\n" +
			"Disparo manual" +
			"<align=c>\n" +
			"\n" +
			"Utiliza la tecla de navegación para apuntar.\n" +
			"Pulsa Abajo + Saltar al mismo tiempo para descender a una plataforma inferior.\n";
		entries[17] = "Pulsa una tecla";
		// Image file name at the index where the English and French tables name different files.
		entries[18] = "pc.png";
		entries[19] = "Sì";
		entries[20] = "No";
		entries[21] = "Salir?";
		// The table ends here at index 22.
		entries[22] = "Sobre";
	}
}
