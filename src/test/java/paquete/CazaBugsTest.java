/*
 * Exercises the CAZA-BUGS panel, tab 1 of a new window, against .rpy files that the tests write
 * into the working folder. The first test checks that a search repairs translated lines whose
 * tags, placeholders or escapes differ from the commented original above them, logs a line it
 * cannot pair, deletes the .rpyc and hides the loading window. The second test checks that a
 * failed write leaves the .rpy as it was and that a later search still works.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CazaBugsTest extends Juego {

	/** Cierra el mensaje final, como lo haría el usuario. */
	static void cerrarMensaje() {
		// Polls every 50 ms for a showing JDialog and disposes the first one it finds on the event
		// thread, so each call closes one message; an interrupt also ends the loop.
		new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(w::dispose);
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	@Test
	void buscarErroresReparaLasLineas() throws Exception {
		escribir("game/tl/a.rpy", "    # mc \"Hello [name], this is {b}bold{/b}!\"",
				"    mc \"Hola [nombre], esto es {n}negrita{/n}!\"", "", "    # \"Line one\\nLine two\"",
				"    \"Linea uno\\ nLinea dos\"", "", "    # \"Three [a] [b] [c]\"", "    \"Tres [a] [b]\"");
		// After the search only a.rpy remains in game/tl, so the panel removes this compiled file.
		escribir("game/tl/a.rpyc", "compilado");
		Caza_Bugs3 caza = pestana(1);
		// Field "c" holds the loading frame, which must be hidden once both worker threads end.
		JFrame carga = (JFrame) campo(caza, "c");
		JButton buscar = (JButton) campo(caza, "boton1");
		// Started before the click so it is already watching when the closing message appears.
		cerrarMensaje();
		buscar.doClick();
		((Thread) campo(caza, "hilo")).join(20000);
		((Thread) campo(caza, "hiloC")).join(20000);

		// [nombre] becomes [name], {n}/{/n} become {b}/{/b}, and "\\ n" becomes "\\n"; the "Tres"
		// line has two placeholders against three in the original, so it is left unchanged.
		assertEquals(Arrays.asList("    # mc \"Hello [name], this is {b}bold{/b}!\"",
				"    mc \"Hola [name], esto es {b}negrita{/b}!\"", "", "    # \"Line one\\nLine two\"",
				"    \"Linea uno\\nLinea dos\"", "", "    # \"Three [a] [b] [c]\"", "    \"Tres [a] [b]\""),
				leer("game/tl/a.rpy"));
		assertEquals(Arrays.asList("ARCHIVO: /game/tl/a.rpy", "NO. LINEA: ", "8"), leer("ERRORES_DETECTADOS.txt"));
		assertEquals(Arrays.asList("a.rpy"), Arrays.asList(new File("game/tl").list()));
		assertFalse(carga.isShowing());
	}

	@Test
	void unFalloAlEscribirNoTocaElRpyYSePuedeVolverABuscar() throws Exception {
		String[] lineas = { "    # mc \"Hello [name]\"", "    mc \"Hola [nombre]\"" };
		escribir("game/tl/a.rpy", lineas);
		// A non-empty folder at the a.rpy2 path makes the panel's write there fail.
		escribir("game/tl/a.rpy2/ocupado");
		Caza_Bugs3 caza = pestana(1);
		pulsar(caza, "boton1");
		assertEquals("Error - PROCESO FALLIDO", nota(caza));
		assertEquals(Arrays.asList(lineas), leer("game/tl/a.rpy"));

		// borrar only empties the folder, so delete() is still needed to remove the folder itself.
		borrar(new File("game/tl/a.rpy2"));
		new File("game/tl/a.rpy2").delete();
		// The failed run reported through the note with no dialog; this successful run shows a
		// message that must be closed.
		cerrarMensaje();
		pulsar(caza, "boton1");
		assertEquals(Arrays.asList(lineas[0], "    mc \"Hola [name]\""), leer("game/tl/a.rpy"));
	}
}
