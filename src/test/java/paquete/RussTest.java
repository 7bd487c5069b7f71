/*
 * Tests the Paja-Rusa panel, tab 4, on game/script.rpy. It extracts quoted dialogue and narration
 * into TEXTOS.txt, keeping escaped inner quotes and skipping label and "old" lines. It then writes
 * the translations back in order and deletes TEXTOS.txt.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class RussTest extends Juego {

	@Test
	void extraerYReintegrar() throws Exception {
		escribir("game/script.rpy", "label start:", "    mc \"Hello, \\\"friend\\\"!\"", "    \"Narration here.\"",
				"    old \"Start\"");
		((Russ) pestana(4)).extraer();
		assertEquals(Arrays.asList("Hello, \\\"friend\\\"!", "Narration here."), leer("TEXTOS.txt"));

		escribir("TEXTOS.txt", "Hola, \\\"amigo\\\"!", "Narracion aqui.");
		((Russ) pestana(4)).integrar();
		assertEquals(Arrays.asList("label start:", "    mc \"Hola, \\\"amigo\\\"!\"", "    \"Narracion aqui.\"",
				"    old \"Start\""), leer("game/script.rpy"));
		assertFalse(existe("TEXTOS.txt"));
	}

	@Test
	void sinTextosAvisaYLuegoExtrae() throws Exception {
		escribir("game/script.rpy", "    \"Narration here.\"");
		Russ russ = pestana(4);
		// Integrating with no TEXTOS.txt fails, sets the error note and hides the loading frame;
		// extraction on the same panel still works afterwards.
		pulsar(russ, "boton1");
		assertEquals("Error - PROCESO FALLIDO", nota(russ));
		assertFalse(((JFrame) campo(russ, "c")).isShowing());

		pulsar(russ, "extraer");
		assertEquals(Arrays.asList("Narration here."), leer("TEXTOS.txt"));
	}
}
