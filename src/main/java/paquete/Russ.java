/*
 * Extracts quoted text from the .rpy files under the working directory into TEXTOS.txt, and later
 * writes translated lines back in place. The two buttons set the control code and start a Carga
 * thread along with this panel's run, which joins the Carga thread before calling extraer or
 * integrar. Reintegration takes one TEXTOS.txt line per source line that has a quote and no old "
 * marker, in file order. So the translated file must keep its lines in the order extraer wrote
 * them.
 */
package paquete;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Russ extends JPanel implements ActionListener, Runnable {
	/**
	 * 1 means extract, 2 means reintegrate.
	 */
	private int control;
	private Carga c;
	public static JButton boton1, extraer;
	private JLabel men, men2, nota;
	ArrayList<File> all = new ArrayList<File>();
	ArrayList<File> alltxt = new ArrayList<File>();
	private Thread hilo;
	private Thread hiloC;

	public Russ() {
		setLayout(null);
		extraer = new JButton("EXTRAER");
		extraer.setBounds(50, 25, 100, 30);
		add(extraer);
		men = new JLabel("Guarda los textos en un archivo TEXTOS.txt");
		men.setBounds(220, 25, 300, 30);
		add(men);
		boton1 = new JButton("REINTEGRAR");
		boton1.setBounds(50, 100, 110, 30);
		add(boton1);
		men2 = new JLabel("Reintegra los textos traducidos en los archivos .rpy");
		men2.setBounds(220, 100, 300, 30);
		add(men2);
		c = new Carga();
		hilo = new Thread(this);
		hiloC = new Thread(c);
		control = 0;
		nota = new JLabel();
		nota.setBounds(200, 160, 300, 30);
		nota.setForeground(Color.red);
		add(nota);
		extraer.addActionListener(this);
		boton1.addActionListener(this);

	}

	/**
	 * Runs only once the Carga thread has ended. On failure it disposes Carga and shows the error;
	 * it then replaces the used threads, because a started Thread cannot start again.
	 */
	@Override
	public void run() {
		try {
			hiloC.join();
			if (control == 1) {
				extraer();
			} else if (control == 2) {
				integrar();
			}
		} catch (Exception e) {
			e.printStackTrace();
			c.dispose();
			nota.setForeground(Color.RED);
			nota.setText("Error - PROCESO FALLIDO");
		}
		hilo = new Thread(this);
		hiloC = new Thread(c);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == extraer) {
			try {
				control = 1;
				hiloC.start();
				hilo.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == boton1) {
			try {
				control = 2;
				hiloC.start();
				hilo.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Because the match uses endsWith, a search for .rpy leaves out .rpyc and .rpy2 files.
	 */
	static void addTree(File file, ArrayList<File> all, String archivo) {

		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if(child.toString().endsWith(archivo))
					all.add(child); // agrega las rutas que terminan con la extension buscada
				addTree(child, all, archivo);
			}
		}
	}

	/**
	 * Deletes every .rpyc file under the working directory before scanning the .rpy files.
	 */
	public void extraer() throws FileNotFoundException, IOException {
		ArrayList<File> allc = new ArrayList<File>();
		addTree(new File(System.getProperty("user.dir")), allc, ".rpyc");
		if(allc.size()!=0) {
			for (File e:allc) {
				e.delete();
			}
		}
		allc.clear();
		all.clear();
		addTree(new File(System.getProperty("user.dir")), all, ".rpy");
		File FficheroNuevo = new File(System.getProperty("user.dir") + File.separator + "TEXTOS.txt");
		// An existing TEXTOS.txt is emptied so each run starts fresh; otherwise escribir creates
		// it on the first write.
		if(FficheroNuevo.exists()) {
			FficheroNuevo.delete();
			FficheroNuevo.createNewFile();
		}
		FileInputStream f = null;
		BufferedReader b = null;
		for (int l = 0; l < all.size(); l++) {
			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			String cadena;
			while ((cadena = b.readLine()) != null) {
				// Lines containing old " are skipped. Escaped quotes are hidden as two apostrophes
				// so they cannot end a match, and they are written back as backslash-quote.
				if (cadena.length() != 0 && !cadena.contains(" old \"")) {
					if (cadena.contains("\"")) {
						if (cadena.contains("\\\""))
							cadena = cadena.replace("\\\"", "''"); // cambio las comillas internas
						// Two quoted parts in a row are kept together, so "Eileen" "Hi" is written
						// as Eileen" "Hi; otherwise the text inside the first pair of quotes is
						// written. Each bracket class accepts any character but a double quote.
						Pattern patron2 = Pattern.compile("\"(([/w/d[^\\\"]]*)\"\\s?\"([/w/d[^\"]]*))\""); // traduccion
						Matcher encaja2 = patron2.matcher(cadena);
						if (encaja2.find()) {
							String cade = encaja2.group(1);
							cade = cade.replace("''", "\\\""); // vuelvo a poner comillas
							escribir(FficheroNuevo, cade);
						} else {
							Pattern patron3 = Pattern.compile("\"([/w/d[^\"]]*)\"");
							Matcher encaja3 = patron3.matcher(cadena);
							if (encaja3.find()) {
								String cade = encaja3.group(1);
								cade = cade.replace("''", "\\\""); // vuelvo a poner comillas
								escribir(FficheroNuevo, cade);
							}
						}
					}
				}
			}
			b.close();
		}
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE EXTRACCION TERMINADO");
	}

	/**
	 * Copies each .rpy file line by line into a sibling .rpy2 file. On every line with a quote and
	 * no old " marker, the quoted text is replaced by the next line of TEXTOS.txt; once TEXTOS.txt
	 * runs out, the remaining lines are copied unchanged.
	 */
	public void integrar() throws FileNotFoundException, IOException {
		all.clear();
		addTree(new File(System.getProperty("user.dir")), all, ".rpy");
		FileInputStream f = null;
		BufferedReader b = null;
		FileInputStream nuevo1 = new FileInputStream(System.getProperty("user.dir") + File.separator + "TEXTOS.txt");
		BufferedReader nuevo2 = new BufferedReader(new InputStreamReader(nuevo1, "utf-8"));

		for (int l = 0; l < all.size(); l++) {
			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			String cadena, archi = all.get(l).getAbsolutePath();
			archi = archi.replace(".rpy", ".rpy2"); // creo archivos con terminacion rpy2 y en esos pongo todo
			File newe = new File(archi);
			// Any earlier .rpy2 copy is removed first, because escribir appends.
			newe.delete();
			while ((cadena = b.readLine()) != null) {
				if (cadena.length() != 0) {
					if (!cadena.contains(" old \"") && cadena.contains("\"")) { // solo los que tienen textos
						String rem = nuevo2.readLine();
						if (rem == null) {
							escribir(newe, cadena);
							continue;
						}
						// Matches a first quoted part followed by an empty pair: for "A" "", the
						// span A" " is replaced, which leaves the translation inside one pair of
						// quotes.
						Pattern patron2 = Pattern.compile("\"(([/w/d[^\\\"]]*)\"\\s?\")\""); // traduccion
						Matcher encaja2 = patron2.matcher(cadena);
						if (encaja2.find()) {
							cadena = cadena.replace(encaja2.group(1), rem);
						} else {
							// Otherwise the first quoted span, quotes included, is swapped for the
							// translation in quotes, and an empty pair gets the same treatment.
							// String.replace changes every occurrence of that span on the line.
							cadena = cadena.replace("\\\"", "''"); // cambio las comillas internas
							Pattern patron3 = Pattern.compile("(\"[/w/d[^\"]]*\")");
							Matcher encaja3 = patron3.matcher(cadena);
							if (encaja3.find()) {
								String cade = encaja3.group(1);
								if (!cade.equals("\"\""))
									cadena = cadena.replace(cade, "\"" + rem + "\""); // cambio el texto entre comillas
																						// por la traduccion
								else
									cadena = cadena.replace("\"\"", "\"" + rem + "\"");
							} else {
								cadena = cadena.replace("''", "\\\""); // vuelvo a poner comillas
							}
						}
						escribir(newe, cadena);
					} else {
						escribir(newe, cadena);
					}
				} else {
					escribir(newe, cadena);
				}
			}
			b.close();
		}
		nuevo2.close();
		// Deletes each original and renames its .rpy2 copy onto the original path; the relative
		// TEXTOS.txt path resolves against the working directory.
		for (int i = 0; i < all.size(); i++) { // borro archivos rpy y renombro los rpy2
			all.get(i).delete();
			File ren = new File("TEXTOS.txt");
			ren.delete();
			ren = new File(all.get(i).toString() + "2");
			ren.renameTo(all.get(i));
		}
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE REINTEGRACION TERMINADO");
	}

	/**
	 * Appends one UTF-8 line ending in CRLF and reopens the file on each call; errors are printed
	 * and rethrown.
	 */
	private void escribir(File Ffichero, String SCadena) throws IOException {
		try {
			if (!Ffichero.exists()) {
				Ffichero.createNewFile();
			}
			BufferedWriter Fescribe = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(Ffichero, true), "utf-8"));
			Fescribe.write(SCadena + "\r\n");
			Fescribe.close();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
	}

}
