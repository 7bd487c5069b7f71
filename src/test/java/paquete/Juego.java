package paquete;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeEach;

/** Base de las pruebas: la carpeta de trabajo (user.dir, bajo target/) hace de carpeta del juego. */
abstract class Juego {

	/**
	 * Empties the working folder before each test; button states and results depend on which files
	 * exist.
	 */
	@BeforeEach
	void vaciar() {
		borrar(new File(System.getProperty("user.dir")));
	}

	/**
	 * Empties the folder but keeps the folder itself. A child is deleted after being emptied,
	 * since a directory only deletes when empty. listFiles gives null for a plain file.
	 */
	static void borrar(File carpeta) {
		File[] hijos = carpeta.listFiles();
		if (hijos != null)
			for (File hijo : hijos) {
				borrar(hijo);
				hijo.delete();
			}
	}

	static void escribir(String ruta, String... lineas) throws IOException {
		Path p = Paths.get(ruta);
		// A bare file name has no parent.
		if (p.getParent() != null)
			Files.createDirectories(p.getParent());
		// Each line gets a line separator, so a trailing "" adds an empty last line, which leer
		// returns as "".
		Files.write(p, Arrays.asList(lineas), StandardCharsets.UTF_8);
	}

	static List<String> leer(String ruta) throws IOException {
		return Files.readAllLines(Paths.get(ruta), StandardCharsets.UTF_8);
	}

	static boolean existe(String ruta) {
		return new File(ruta).exists();
	}

	/** Una ventana nueva, abierta en la carpeta tal como está. */
	static E_Dragon abrir() {
		E_Dragon v = new E_Dragon();
		// Runs what E_Dragon does on opening without showing the window.
		v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_OPENED));
		return v;
	}

	static boolean[] activos(AbstractButton... botones) {
		boolean[] a = new boolean[botones.length];
		for (int i = 0; i < botones.length; i++)
			a[i] = botones[i].isEnabled();
		return a;
	}

	/** El panel de la pestaña i de una ventana nueva, como la arma E_Dragon. */
	@SuppressWarnings("unchecked")
	static <T> T pestana(int i) throws Exception {
		return (T) ((JTabbedPane) campo(new E_Dragon(), "pestañas")).getComponentAt(i);
	}

	/** Pulsa un botón del panel y espera al trabajo que empieza. */
	static void pulsar(Object panel, String boton) throws Exception {
		// Read before the click, so this must be the same thread the click starts. join gives up
		// after 20 s without failing.
		Thread hilo = (Thread) campo(panel, "hilo");
		((AbstractButton) campo(panel, boton)).doClick();
		hilo.join(20000);
	}

	static String nota(Object panel) throws Exception {
		return ((JLabel) campo(panel, "nota")).getText();
	}

	static Object campo(Object objeto, String nombre) throws Exception {
		// Looks only at the runtime class, so inherited fields are not found.
		Field f = objeto.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(objeto);
	}
}
