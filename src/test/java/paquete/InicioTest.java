/*
 * Checks that the main E_Dragon window builds its seven tabs in a fixed order, and that each panel
 * enables its extract or integrate controls according to the marker file present in the working
 * folder when the window opens.
 */
package paquete;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class InicioTest extends Juego {

	@Test
	void laVentanaTieneLasSietePestanasEnOrden() throws Exception {
		// The field name keeps the ñ and must match the declared field exactly, since it is looked
		// up by reflection.
		JTabbedPane p = (JTabbedPane) campo(new E_Dragon(), "pestañas");
		String[] titulos = new String[p.getTabCount()];
		for (int i = 0; i < titulos.length; i++)
			titulos[i] = p.getTitleAt(i);
		assertArrayEquals(new String[] { "ERO-DRAGON", "CAZA-BUGS", "RIPPER", "FIRE-WOLF", "Paja-Rusa",
				"RIPPER UNITY", "RIPPER TIME" }, titulos);
		assertTrue(p.getComponentAt(5) instanceof Ripper_Unity);
		assertTrue(p.getComponentAt(6) instanceof Ripper_Time);
	}

	/**
	 * Enabled state of ERO-DRAGON's extract button, both checkboxes and its integrate button, in
	 * that order.
	 */
	static boolean[] eroDragon(E_Dragon v) throws Exception {
		return activos((AbstractButton) campo(v, "extraer"), (AbstractButton) campo(v, "comi"),
				(AbstractButton) campo(v, "comi2"), (AbstractButton) campo(v, "boton1"));
	}

	@Test
	void eroDragonSigueAExtracto() throws Exception {
		assertArrayEquals(new boolean[] { true, true, true, false }, eroDragon(abrir()));
		escribir("extracto.txt", "Hello");
		// Once extracto.txt exists only integration is offered; the checkboxes lock together with
		// extraction.
		assertArrayEquals(new boolean[] { false, false, false, true }, eroDragon(abrir()));
	}

	@Test
	void ripperSigueASystem() throws Exception {
		abrir();
		// Ripper's controls are static, so each abrir() updates them and the check reads them
		// directly; a System file marks an extraction waiting to be integrated.
		assertArrayEquals(new boolean[] { true, true, false }, activos(Ripper.extraer, Ripper.comi, Ripper.boton1));
		escribir("System", "0");
		abrir();
		assertArrayEquals(new boolean[] { false, false, true }, activos(Ripper.extraer, Ripper.comi, Ripper.boton1));
	}

	@Test
	void pajaRusaSigueATextos() throws Exception {
		abrir();
		// TEXTOS.txt plays the same role for Paja-Rusa.
		assertArrayEquals(new boolean[] { true, false }, activos(Russ.extraer, Russ.boton1));
		escribir("TEXTOS.txt", "Hello");
		abrir();
		assertArrayEquals(new boolean[] { false, true }, activos(Russ.extraer, Russ.boton1));
	}
}
