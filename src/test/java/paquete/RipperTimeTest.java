/*
 * Checks the RIPPER TIME panel, tab 6. It extracts the text after "|" on C_ lines in dialogues and
 * the value after "=" in mappingtables, keeping only the part after the comma on replayt entries.
 * Comment and X_ lines are skipped. The translations go back in the same order, and extracto.txt
 * is deleted afterwards.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RipperTimeTest extends Juego {

	@Test
	void extraerYTraducir() throws Exception {
		escribir("dialogues/d1.txt", "C_001|Good morning.", "X_002|skip me", "C_003|See you later.");
		escribir("mappingtables/m1.txt", "// comment", "menu_start=Start game", "replayt_01=12-Back,Replay scene");
		Ripper_Time time = pestana(6);
		pulsar(time, "extraer");
		assertEquals(Arrays.asList("Good morning.", "See you later.", "Start game", "Replay scene"),
				leer("extracto.txt"));

		escribir("extracto.txt", "Buenos dias.", "Hasta luego.", "Iniciar juego", "Repetir escena");
		pulsar(time, "boton1");
		assertEquals(Arrays.asList("C_001|Buenos dias.", "X_002|skip me", "C_003|Hasta luego."),
				leer("dialogues/d1.txt"));
		assertEquals(Arrays.asList("// comment", "menu_start=Iniciar juego", "replayt_01=12-Back,Repetir escena"),
				leer("mappingtables/m1.txt"));
		assertFalse(existe("extracto.txt"));
	}
}
