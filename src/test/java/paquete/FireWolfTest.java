/*
 * Checks the FIRE-WOLF panel, tab 3 (Ripper_MV8), on JSON data files under www/data. Extraction
 * writes each file's texts to a matching _TXT.txt, with control codes replaced by [varN]
 * placeholders, and records the original texts in Configuracion/ctrli.lkl. Integration writes the
 * translations back with the codes restored, deletes the _TXT files and records the translated
 * texts in Configuracion/ctrle.lkl. With the flag true, both .lkl files let only texts not yet
 * recorded be extracted, and the recorded translations are reused. Each .lkl section runs from
 * "ARCHIVO: path" to "**path**".
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class FireWolfTest extends Juego {

	static final String MAPA = "www/data/Map001.json", ITEMS = "www/data/Items.json";

	/**
	 * One event command with code 401 and a single text parameter; the trailing comma matches its
	 * place inside the command list.
	 */
	static String linea401(String texto) {
		return "{\"code\":401,\"indent\":0,\"parameters\":[\"" + texto + "\"]},";
	}

	/**
	 * Two texts give a five-line file: the opening brace, a header with displayName that opens
	 * "list", one 401 line per text, and a closing code-0 command.
	 */
	static String[] mapa(String lugar, String... textos) {
		String[] lineas = new String[textos.length + 3];
		lineas[0] = "{";
		lineas[1] = "\"autoplayBgm\":false,\"displayName\":\"" + lugar + "\",\"encounterList\":[],\"list\":[";
		for (int i = 0; i < textos.length; i++)
			lineas[i + 2] = linea401(textos[i]);
		lineas[lineas.length - 1] = "{\"code\":0,\"indent\":0,\"parameters\":[]}]}";
		return lineas;
	}

	static String item(String descripcion, String nombre) {
		return "{\"id\":1,\"description\":\"" + descripcion + "\",\"effects\":[],\"iconIndex\":176,\"name\":\"" + nombre
				+ "\",\"note\":\"\",\"price\":50}";
	}

	static void juegoEnIngles() throws Exception {
		// The Java literal \\\\N[1] puts \\N[1] in the file, a JSON-escaped backslash before the
		// code.
		escribir(MAPA, mapa("Old Town", "Hello \\\\N[1], welcome!", "Good \\\\C[2]luck\\\\C[0]."));
		// The item is on line index 2, after "[" and "null,", which is where traducir reads it
		// back.
		escribir(ITEMS, "[", "null,", item("Restores 500 HP.", "Potion"), "]");
	}

	static void contiene(String ruta, String... lineas) throws Exception {
		// Passes only if the lines appear consecutively somewhere in the file; on failure the
		// message shows the whole file.
		assertTrue(Collections.indexOfSubList(leer(ruta), Arrays.asList(lineas)) >= 0, ruta + ": " + leer(ruta));
	}

	@Test
	void elInicioSigueACtrle() throws Exception {
		abrir();
		// The buttons are static fields, so they reflect the window opened last; without ctrle.lkl
		// only the extraction pair is enabled.
		assertArrayEquals(new boolean[] { true, true, false, false }, activos(Ripper_MV8.extraer,
				Ripper_MV8.boton1, Ripper_MV8.extraer2, Ripper_MV8.boton2));
		escribir("Configuracion/ctrle.lkl", "ARCHIVO: www/data/Map001.json");
		abrir();
		assertArrayEquals(new boolean[] { false, false, true, true }, activos(Ripper_MV8.extraer,
				Ripper_MV8.boton1, Ripper_MV8.extraer2, Ripper_MV8.boton2));
	}

	@Test
	void extraer() throws Exception {
		juegoEnIngles();
		((Ripper_MV8) pestana(3)).extraer(false);
		// displayName comes first, then each 401 text; numbering restarts at [var0] on each line,
		// so \\C[2] and \\C[0] become [var0] and [var1].
		assertEquals(Arrays.asList("Old Town", "Hello [var0], welcome!", "Good [var0]luck[var1]."),
				leer("www/data/Map001_TXT.txt"));
		assertEquals(Arrays.asList("Restores 500 HP.", "Potion"), leer("www/data/Items_TXT.txt"));
		// Items sections list the description before the name, and the recorded text keeps the
		// original escaped codes.
		contiene("Configuracion/ctrli.lkl", "ARCHIVO: " + ITEMS, "Restores 500 HP.", "Potion", "**" + ITEMS + "**");
		contiene("Configuracion/ctrli.lkl", "ARCHIVO: " + MAPA, "Old Town", "Hello \\\\N[1], welcome!",
				"Good \\\\C[2]luck\\\\C[0].", "**" + MAPA + "**");
	}

	@Test
	void traducir() throws Exception {
		juegoEnIngles();
		Ripper_MV8 lobo = pestana(3);
		pulsar(lobo, "extraer");
		escribir("www/data/Map001_TXT.txt", "Pueblo Viejo", "Hola [var0], bienvenido!", "Buena [var0]suerte[var1].");
		escribir("www/data/Items_TXT.txt", "Restaura 500 PV.", "Pocion");
		pulsar(lobo, "boton1");

		// Codes go back in the same order their placeholders had, so the whole map file matches
		// the translated layout.
		assertEquals(Arrays.asList(mapa("Pueblo Viejo", "Hola \\\\N[1], bienvenido!", "Buena \\\\C[2]suerte\\\\C[0].")),
				leer(MAPA));
		assertEquals(item("Restaura 500 PV.", "Pocion"), leer(ITEMS).get(2));
		assertFalse(existe("www/data/Map001_TXT.txt") || existe("www/data/Items_TXT.txt"));
		contiene("Configuracion/ctrle.lkl", "ARCHIVO: " + MAPA, "Pueblo Viejo", "Hola \\\\N[1], bienvenido!",
				"Buena \\\\C[2]suerte\\\\C[0].", "**" + MAPA + "**");
	}

	@Test
	void actualizarConLasTraduccionesAnteriores() throws Exception {
		// The records already cover the first two texts of the map, so only the third text counts
		// as new.
		escribir("Configuracion/ctrli.lkl", "ARCHIVO: " + MAPA, "Old Town", "Hello \\\\N[1], welcome!",
				"**" + MAPA + "**", "");
		escribir("Configuracion/ctrle.lkl", "ARCHIVO: " + MAPA, "Pueblo Viejo", "Hola \\\\N[1], bienvenido!",
				"**" + MAPA + "**", "");
		escribir(MAPA, mapa("Old Town", "Hello \\\\N[1], welcome!", "A new \\\\C[2]quest\\\\C[0]."));
		((Ripper_MV8) pestana(3)).extraer(true);
		assertEquals(Arrays.asList("A new [var0]quest[var1]."), leer("www/data/Map001_TXT.txt"));

		escribir("www/data/Map001_TXT.txt", "Una nueva [var0]mision[var1].");
		((Ripper_MV8) pestana(3)).integrar(true);
		assertEquals(Arrays.asList(mapa("Pueblo Viejo", "Hola \\\\N[1], bienvenido!", "Una nueva \\\\C[2]mision\\\\C[0].")),
				leer(MAPA));
		assertEquals(Arrays.asList("ARCHIVO: " + MAPA, "Pueblo Viejo", "Hola \\\\N[1], bienvenido!",
				"Una nueva \\\\C[2]mision\\\\C[0].", "**" + MAPA + "**", ""), leer("Configuracion/ctrle.lkl"));
		assertEquals(Arrays.asList("ARCHIVO: " + MAPA, "Old Town", "Hello \\\\N[1], welcome!",
				"A new \\\\C[2]quest\\\\C[0].", "**" + MAPA + "**", ""), leer("Configuracion/ctrli.lkl"));
		assertFalse(existe("www/data/Map001_TXT.txt"));
	}

	@Test
	void actualizarSinCtrliNoTermina() throws Exception {
		juegoEnIngles();
		// ctrle.lkl exists but ctrli.lkl does not, so the update button ends in failure.
		escribir("Configuracion/ctrle.lkl", "ARCHIVO: " + MAPA, "Pueblo Viejo", "**" + MAPA + "**");
		Ripper_MV8 lobo = pestana(3);
		pulsar(lobo, "boton2");
		assertEquals("Error - PROCESO FALLIDO", nota(lobo));
	}

	@Test
	void codigosEstadosOpcionesY355() throws Exception {
		Ripper_MV8 lobo = pestana(3);
		String codigos = "\\\\C[2]Hi\\\\C[0] \\\\N[1]\\\\.\\\\|";
		// Codes with a bracketed argument become [varN]; \\. and \\| have none and get their own
		// [varxN] count, also starting at 0.
		assertEquals("[var0]Hi[var1] [var2][varx0][varx1]", lobo.extras(codigos));
		// restaurar uses the original text to map each placeholder in the translation back to the
		// code it replaced.
		assertEquals("\\\\C[2]Hola\\\\C[0] \\\\N[1]\\\\.\\\\|", lobo.restaurar(codigos, "[var0]Hola[var1] [var2][varx0][varx1]"));

		// message1 to message4 are extracted in order, with their leading spaces kept.
		String[] estados = { "[", "null,", "{\"id\":1,\"message1\":\" falls.\",\"message2\":\" is hit!\","
				+ "\"message3\":\" stands.\",\"message4\":\" wakes.\",\"minTurns\":1}", "]" };
		escribir("www/data/States.json", estados);
		// A code-102 choice list yields each option; for each code-355 setValue script only the
		// text after the dot is taken, so "AB,cd,EF." stays in place on write-back.
		String[] opciones = { "{\"code\":102,\"indent\":0,\"parameters\":[[\"Yes\",\"No\"],1,0,2,0]},",
				"{\"code\":355,\"indent\":0,\"parameters\":[\"$gameVariables.setValue(21, \\\"AB,cd,EF.Quest one\\\");\"]},",
				"{\"code\":355,\"indent\":0,\"parameters\":[\"$gameVariables.setValue(21, \\\"Quest two\\\");\"]}," };
		escribir("www/data/Map002.json", opciones);
		((Ripper_MV8) pestana(3)).extraer(false);
		assertEquals(Arrays.asList(" falls.", " is hit!", " stands.", " wakes."), leer("www/data/States_TXT.txt"));
		assertEquals(Arrays.asList("Yes", "No", "Quest one", "Quest two"), leer("www/data/Map002_TXT.txt"));

		escribir("www/data/States_TXT.txt", " cae.", " es golpeado!", " se levanta.", " despierta.");
		escribir("www/data/Map002_TXT.txt", "Si", "Nunca", "Mision uno", "Mision dos");
		((Ripper_MV8) pestana(3)).integrar(false);
		assertEquals(estados[2].replace(" falls.", " cae.").replace(" is hit!", " es golpeado!")
				.replace(" stands.", " se levanta.").replace(" wakes.", " despierta."), leer("www/data/States.json").get(2));
		assertEquals(Arrays.asList(opciones[0].replace("Yes", "Si").replace("\"No\"", "\"Nunca\""),
				opciones[1].replace("Quest one", "Mision uno"), opciones[2].replace("Quest two", "Mision dos")),
				leer("www/data/Map002.json"));
	}
}
