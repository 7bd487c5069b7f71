/*
 * Drives the ERO-DRAGON window through its extraer and integrar methods and its buttons on
 * game/tl/spanish/script.rpy. Extraction writes each untranslated source text, one per line, to
 * extracto.txt; integration writes the lines of extracto.txt back into the empty targets in the
 * same order and then deletes extracto.txt. The two checkboxes and the date field control
 * placeholder masking, quote handling and which part of the script is taken.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EroDragonTest extends Juego {

	static final String SCRIPT = "game/tl/spanish/script.rpy";

	/** ERO-DRAGON de una ventana nueva, con sus opciones y su fecha. */
	static E_Dragon eroDragon(boolean comilla, boolean variables, String fecha) throws Exception {
		E_Dragon v = new E_Dragon();
		((JCheckBox) campo(v, "comi")).setSelected(comilla);
		((JCheckBox) campo(v, "comi2")).setSelected(variables);
		((JTextField) campo(v, "fecha")).setText(fecha);
		return v;
	}

	@Test
	void extraerYReintegrar() throws Exception {
		// Both an empty dialogue target ("mc \"\"") and an empty strings "new" entry are picked
		// up, in file order.
		escribir(SCRIPT, "translate spanish start_1:", "", "    # mc \"Hello world.\"", "    mc \"\"", "",
				"translate spanish strings:", "", "    old \"Start\"", "    new \"\"");
		eroDragon(false, false, "").extraer();
		assertEquals(Arrays.asList("Hello world.", "Start"), leer("extracto.txt"));

		escribir("extracto.txt", "Hola mundo.", "Empezar");
		eroDragon(false, false, "").integrar();
		assertEquals(Arrays.asList("translate spanish start_1:", "", "    # mc \"Hello world.\"",
				"    mc \"Hola mundo.\"", "", "translate spanish strings:", "", "    old \"Start\"",
				"    new \"Empezar\""), leer(SCRIPT));
		assertFalse(existe("extracto.txt"));
	}

	@Test
	void variablesComillasYFecha() throws Exception {
		// With a date given, only the block after the header carrying that date is worked on; the
		// earlier block keeps "Linea vieja." (checked at index 5).
		escribir(SCRIPT, "# TODO: Translation updated at 2020-01-01 10:00", "", "translate spanish start_0:", "",
				"    # mc \"Old line.\"", "    mc \"Linea vieja.\"", "",
				"# TODO: Translation updated at 2020-04-20 10:00", "", "translate spanish start_1:", "",
				"    # mc \"Hello [name], it's a {b}nice{/b} 'day'.\"", "    mc \"\"");
		escribir("game/script.rpyc", "compilado");
		eroDragon(true, true, "2020-04-20").extraer();
		// With both options on, [name], {b} and {/b} become <var0>, <var1>, <var2> in order of
		// appearance, and the single quotes around day are dropped.
		assertEquals(Arrays.asList("Hello <var0>, it's a <var1>nice<var2> day."), leer("extracto.txt"));
		// system_lok keeps the original tags so integration can put them back in place of each
		// <varN>; it is deleted afterwards.
		assertEquals(Arrays.asList("Hello [name], it's a {b}nice{/b} day."), leer("system_lok"));
		// Extraction through extraer() removes the compiled .rpyc.
		assertFalse(existe("game/script.rpyc"));

		escribir("extracto.txt", "Hola <var0>, es un <var1>buen<var2> dia.");
		eroDragon(true, true, "2020-04-20").integrar();
		assertEquals("    mc \"Linea vieja.\"", leer(SCRIPT).get(5));
		// Index 12 is the target line of the dated block, rebuilt with the tags restored around
		// the translated text.
		assertEquals("    mc \"Hola [name], es un {b}buen{/b} dia.\"", leer(SCRIPT).get(12));
		assertFalse(existe("system_lok"));
	}

	@Test
	void losBotonesTrabajanMasDeUnaVezYLosRpycQuedan() throws Exception {
		// A comment line holding only the date is enough to mark where the dated part starts.
		escribir(SCRIPT, "# 2020-04-20", "    # mc \"Hello\"", "    mc \"\"");
		E_Dragon v = eroDragon(false, false, "2020-04-20");
		pulsar(v, "extraer");
		assertEquals(Arrays.asList("Hello"), leer("extracto.txt"));

		escribir("extracto.txt", "Hola");
		// Written after extraction, so this checks that integration through the button leaves
		// .rpyc files in place.
		escribir("game/script.rpyc", "compilado");
		pulsar(v, "boton1");
		assertEquals(Arrays.asList("# 2020-04-20", "    # mc \"Hello\"", "    mc \"Hola\""), leer(SCRIPT));
		assertEquals(Arrays.asList("compilado"), leer("game/script.rpyc"));
	}

	@Test
	void fechaNoValidaNoExtraeNada() throws Exception {
		escribir(SCRIPT, "    # mc \"Hello\"", "    mc \"\"");
		// One window is reused for all three dates, so the button must keep responding after each
		// error.
		E_Dragon v = new E_Dragon();
		String[][] casos = { { "2020-13-01", "Error - MES NO VALIDO" }, { "2020-04-32", "Error - DIA NO VALIDO" },
				{ "abc", "Error - FECHA NO VALIDA" } };
		for (String[] caso : casos) {
			((JTextField) campo(v, "fecha")).setText(caso[0]);
			((JButton) campo(v, "extraer")).doClick();
			assertEquals(caso[1], ((JLabel) campo(v, "nota")).getText());
		}
		assertFalse(existe("extracto.txt"));
	}
}
