/*
 * Tests the RIPPER panel, tab 2, which extracts the translated (non-comment) line under each
 * commented original in the .rpy files of game/tl. It writes either one _TXT file per .rpy or,
 * with comi selected, a single datos_TXT.txt. A System file exists between extraction and
 * integration. Integration writes the lines back, deletes the text files and the System file, and
 * leaves .rpyc files untouched.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class RipperTest extends Juego {

	static void dosArchivos() throws Exception {
		escribir("game/tl/a.rpy", "    # mc \"Hello\"", "    mc \"Hola\"");
		// The "old" line is not extracted, which is why the single file ends up with two lines.
		escribir("game/tl/b.rpy", "    # \"Bye\"", "    \"Adios\"", "    old \"Start\"");
	}

	/**
	 * Shared check after integration: each translated line gained "!", while comments and the
	 * "old" line are unchanged.
	 */
	static void vuelven() throws Exception {
		assertEquals(Arrays.asList("    # mc \"Hello\"", "    mc \"Hola!\""), leer("game/tl/a.rpy"));
		assertEquals(Arrays.asList("    # \"Bye\"", "    \"Adios!\"", "    old \"Start\""), leer("game/tl/b.rpy"));
		assertFalse(existe("System"));
	}

	@Test
	void unArchivoPorRpy() throws Exception {
		dosArchivos();
		((Ripper) pestana(2)).extraer();
		assertEquals(Arrays.asList("    mc \"Hola\""), leer("game/tl/a_TXT.txt"));
		assertTrue(existe("System"));

		escribir("game/tl/a_TXT.txt", "    mc \"Hola!\"");
		// Overwrites the extracted b text with a translated one before integration.
		escribir("game/tl/b_TXT.txt", "    \"Adios!\"");
		((Ripper) pestana(2)).integrar();
		vuelven();
		assertFalse(existe("game/tl/a_TXT.txt"));
	}

	@Test
	void enUnSoloArchivo() throws Exception {
		dosArchivos();
		Ripper ripper = pestana(2);
		// comi is static and selects the single-file mode for this extraction.
		Ripper.comi.setSelected(true);
		escribir("game/tl/a.rpyc", "compilado");
		ripper.extraer();
		List<String> datos = leer("datos_TXT.txt");
		assertEquals(2, datos.size());
		assertFalse(existe("game/tl/a_TXT.txt"));

		// Adds "!" before the closing quote at the end of each line, mirroring the per-file test.
		datos.replaceAll(linea -> linea.replaceAll("\"$", "!\""));
		escribir("datos_TXT.txt", datos.toArray(new String[0]));
		((Ripper) pestana(2)).integrar();
		vuelven();
		assertFalse(existe("datos_TXT.txt"));
		assertEquals(Arrays.asList("compilado"), leer("game/tl/a.rpyc"));
	}

	@Test
	void reintegrarNoPierdeLineasNiElRpy() throws Exception {
		String[] lineas = { "    # \"One\"", "    \"Uno\"", "    # \"Two\"", "    \"Dos\"" };
		escribir("game/tl/a.rpy", lineas);
		Ripper ripper = pestana(2);
		pulsar(ripper, "extraer");
		// Only one line for two targets; the folder at a.rpy2 then makes the write fail.
		escribir("game/tl/a_TXT.txt", "    \"Uno!\"");
		escribir("game/tl/a.rpy2/ocupado");
		pulsar(ripper, "boton1");
		assertEquals("Error - PROCESO FALLIDO", nota(ripper));
		assertEquals(Arrays.asList(lineas), leer("game/tl/a.rpy"));

		borrar(new File("game/tl/a.rpy2"));
		new File("game/tl/a.rpy2").delete();
		// The text file survived the failed run, so this retry still finds it; "Dos" keeps its old
		// text because the file had no second line.
		pulsar(ripper, "boton1");
		assertEquals(Arrays.asList("    # \"One\"", "    \"Uno!\"", "    # \"Two\"", "    \"Dos\""), leer("game/tl/a.rpy"));
	}

	@Test
	void elBotonCierraLaCargaAunqueElTrabajoSeaCorto() throws Exception {
		// Repeated because hiding the loading window after a short job depends on thread timing;
		// vaciar() resets the folder each round.
		for (int vez = 0; vez < 3; vez++) {
			vaciar();
			escribir("game/tl/a.rpy", "    # mc \"Hello\"", "    mc \"Hola\"");
			Ripper ripper = pestana(2);
			((JButton) campo(ripper, "extraer")).doClick();
			((Thread) campo(ripper, "hilo")).join(20000);
			((Thread) campo(ripper, "hiloC")).join(20000);
			assertEquals(Arrays.asList("    mc \"Hola\""), leer("game/tl/a_TXT.txt"));
			JFrame carga = (JFrame) campo(ripper, "c");
			assertFalse(carga.isShowing());
			// Disposes each round's frame so windows do not pile up across iterations.
			carga.dispose();
		}
	}
}
