/*
 * Collects display strings from every path under the working directory whose name contains .unity,
 * and later pairs translated lines with the originals to build _AutoGeneratedTranslations.txt.
 * Each of the four buttons sets the control code and starts two threads: the Carga runnable on
 * hiloC, and this panel's run on hilo. Run waits for the Carga thread to end and then calls
 * extraer or integrar. A first extraction writes extracto.txt and the base list txeng.lklu with
 * the same lines in the same order. The update path keeps only strings missing from txeng.lklu,
 * and the nota label reports the outcome.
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

public class Ripper_Unity extends JPanel implements ActionListener, Runnable {
	protected static JButton boton1, extraer, boton2, extraer2;
	private JLabel men, men2, nota;
	/**
	 * Paths found by addTree for the current extraction; cleared before and after it.
	 */
	ArrayList<File> all = new ArrayList<File>();
	/**
	 * In a first extraction, the unique strings in first-seen order; in an update, the lines
	 * loaded from txeng.lklu.
	 */
	ArrayList<String> ctrlxt = new ArrayList<String>();
	/**
	 * Strings met during an update that are absent from txeng.lklu, without duplicates.
	 */
	ArrayList<String> ctrletxt = new ArrayList<String>();
	private Thread hilo;
	private Thread hiloC;
	/**
	 * Operation picked for run: 1 extract, 2 translate, 3 extract update, 4 apply update; it is
	 * set before hilo starts.
	 */
	private int control;
	private Carga c;
	/**
	 * Uses a null layout with fixed pixel bounds and creates the first pair of threads; a Thread
	 * can be started only once, so run replaces both when it finishes.
	 */
	public Ripper_Unity() {
		setLayout(null);
		men = new JLabel("TRADUCCION ARCHIVOS .UNITY");
		men.setBounds(205, 25, 300, 30);
		add(men);
		extraer = new JButton("EXTRAER");
		extraer.setBounds(140, 70, 100, 30);
		add(extraer);
		boton1 = new JButton("TRADUCIR");
		boton1.setBounds(340, 70, 110, 30);
		add(boton1);
		men2 = new JLabel("ACTUALIZAR TRADUCCION");
		men2.setBounds(220, 120, 300, 30);
		add(men2);
		extraer2 = new JButton("EXTRAER");
		extraer2.setBounds(140, 170, 100, 30);
		add(extraer2);
		boton2 = new JButton("ACTUALIZAR");
		boton2.setBounds(340, 170, 110, 30);
		add(boton2);
		nota = new JLabel();
		nota.setBounds(180, 230, 300, 30);
		nota.setForeground(Color.red);
		add(nota);
		c = new Carga();
		hilo = new Thread(this);
		hiloC = new Thread(c);
		control = 0;
		extraer.addActionListener(this);
		boton1.addActionListener(this);
		extraer2.addActionListener(this);
		boton2.addActionListener(this);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each button only records its code and starts the threads, with the Carga thread first so
		// that run can join it. A click while a run is active makes start throw
		// IllegalThreadStateException, which is caught and printed.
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
		} else if (e.getSource() == boton2) {
			try {
				control = 4;
				hiloC.start();
				hilo.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == extraer2) {
			try {
				control = 3;
				hiloC.start();
				hilo.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Walks the tree depth first and keeps every child whose path contains archivo anywhere, so
	 * scene.unity.meta or a folder named with .unity is also kept; listFiles returns null for
	 * plain files, which ends the recursion.
	 */
	static void addTree(File file, ArrayList<File> all, String archivo) {

		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if(child.toString().indexOf(archivo)!=-1)
				all.add(child); // agrega las rutas que contienen la extension buscada
				addTree(child, all, archivo);
			}
		}
	}

	/**
	 * Appends cadena to ctrlxt unless an equal string is already there, so first-seen order is
	 * kept; each call is a linear scan.
	 */
	public void comparar(String cadena) {
		boolean ban = false; // compara si es repetida la caden extraida
		if (ctrlxt.size() == 0) {
			ctrlxt.add(cadena);
		} else {
			for (int i = 0; i < ctrlxt.size() && !ban; i++) {
				if (ctrlxt.get(i).equals(cadena)) {
					ban = true;
				}
			}
			if (!ban) {
				ctrlxt.add(cadena);
			}
		}
	}

	/**
	 * Reads each collected file as UTF-8, line by line. sens stays true while a multi-line quoted
	 * m_Text value is open, and tot gathers its pieces. Each finished string goes to comparar in a
	 * first extraction or to actualizando in an update.
	 */
	public void extraer(boolean actualizacion) throws FileNotFoundException, IOException {
		all.clear();
		ctrlxt.clear();
		addTree(new File(System.getProperty("user.dir")), all, ".unity");
		FileInputStream f = null;
		BufferedReader b = null;
		String tot = "";
		boolean sens = false;
		File FficheroNuevo = null;
		File Base = null;
		if (!actualizacion) {
			FficheroNuevo = new File(System.getProperty("user.dir") + File.separator + "extracto.txt");
			Base = new File(System.getProperty("user.dir") + File.separator + "txeng.lklu");
		} else {
			FficheroNuevo = new File(System.getProperty("user.dir") + File.separator + "actualizacion_t.txt");
			Base = new File(System.getProperty("user.dir") + File.separator + "txeng_actu.lklu");
		}
		for (int l = 0; l < all.size(); l++) {
			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			String cadena;
			while ((cadena = b.readLine()) != null) {
				if (cadena.contains("m_Text: '") || sens) {
					// Blank lines and lines of exactly four spaces carry no text; inside an open
					// value, a blank line adds the two characters backslash and n to tot.
					if (cadena.length() != 0 && !cadena.equals("    ")) {
						// For a one-line value, doubled apostrophes are hidden as § so that the
						// first apostrophe found is the opening quote. The text up to the final
						// apostrophe is kept and the doubles are restored, so m_Text: 'It''s'
						// gives It''s. Braces then become angle brackets: {b} turns into <b>.
						if (cadena.charAt(cadena.length() - 1) == '\'' && cadena.contains("m_Text: '")) {
							cadena = cadena.replace("''", "§");
							cadena = cadena.substring(cadena.indexOf('\'') + 1, cadena.length() - 1);
							cadena = cadena.replace("§", "''");
							cadena = cadena.replace("{", "<");
							cadena = cadena.replace("}", ">");
							if (!actualizacion) {
								comparar(cadena);
							} else {
								actualizando(cadena);
							}
						} else if (cadena.contains("m_Text: '")) {
							sens = true;
							tot = "";
							cadena = cadena.replace("''", "§");
							cadena = cadena.substring(cadena.indexOf('\'') + 1, cadena.length());
							cadena = cadena.replace("§", "''");
							cadena = cadena.replace("{", "<");
							cadena = cadena.replace("}", ">");
							tot = tot + cadena;
						} else {
							// Continuation lines lose every run of four spaces. A line that is
							// only an apostrophe, or that ends in one, closes the value and passes
							// tot on.
							cadena = cadena.replace("    ", "");
							if (cadena.equals("'")) {
								sens = false;
								if (!actualizacion) {
									comparar(tot);
								} else {
									actualizando(tot);
								}
							} else if (cadena.endsWith("'")) {
								cadena = cadena.replace("''", "§");
								cadena = cadena.substring(0, cadena.length() - 1);
								cadena = cadena.replace("§", "''");
								cadena = cadena.replace("{", "<");
								cadena = cadena.replace("}", ">");
								tot = tot + cadena;
								sens = false;
								if (!actualizacion) {
									comparar(tot);
								} else {
									actualizando(tot);
								}
							} else {
								tot = tot + cadena;
							}
						}
					} else {
						if (cadena.length() == 0) {
							tot = tot + "\\n";
						}
					}
				} else {
					if (cadena.length() != 0) {
						if (cadena.contains("storyText: ") && !cadena.contains("{fileID: ")) {
							if (cadena.contains("storyText: '")) {
								if (cadena.contains("''")) {
									cadena = cadena.replace("''", "§");
								}
								// Captures the text between the apostrophes after storyText:,
								// since the bracket class accepts any character but an apostrophe.
								// Here doubled apostrophes become single, unlike the m_Text path,
								// which keeps them doubled.
								Pattern patron_story = Pattern.compile("storyText: '([/w/d[^']]+)'");
								Matcher encaja_story = patron_story.matcher(cadena);
								if (encaja_story.find()) {
									cadena = encaja_story.group(1).replace("§", "'");
									cadena = cadena.replace("{", "<");
									cadena = cadena.replace("}", ">");
									if (!actualizacion) {
										comparar(cadena);
									} else {
										actualizando(cadena);
									}
								}
							} else {
								// Unquoted storyText keeps everything after the first colon and
								// space.
								cadena = cadena.substring(cadena.indexOf(": ") + 2);
								cadena = cadena.replace("{", "<");
								cadena = cadena.replace("}", ">");
								if (!actualizacion) {
									comparar(cadena);
								} else {
									actualizando(cadena);
								}
							}
						} else if (cadena.contains("myString: ")
								|| ((cadena.contains(" text: ") && !cadena.contains(" text: '"))
										|| (cadena.contains("m_Text: ") && !cadena.contains("m_Text: '")))) {
							// Unquoted myString, text and m_Text values are taken after the first
							// colon and space, and their braces are left as they are.
							cadena = cadena.substring(cadena.indexOf(": ") + 2);
							if (!actualizacion) {
								comparar(cadena);
							} else {
								actualizando(cadena);
							}
						}
					}
				}
			}
			b.close();
		}
		// escribir appends, so each string lands at the same line number in the output file and in
		// the base file; existing files grow rather than being replaced.
		if (!actualizacion) {
			for (int y = 0; y < ctrlxt.size(); y++) {
				escribir(FficheroNuevo, ctrlxt.get(y));
				escribir(Base, ctrlxt.get(y));
			}
			ctrlxt.clear();
		} else {
			for (int y = 0; y < ctrletxt.size(); y++) {
				escribir(FficheroNuevo, ctrletxt.get(y));
				escribir(Base, ctrletxt.get(y));
			}
			ctrletxt.clear();
		}
		all.clear();
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE EXTRACCION TERMINADO");
	}

	/**
	 * On the first call of an update, loads txeng.lklu into ctrlxt, which extraer emptied. It then
	 * records cadena in ctrletxt only when cadena is neither in the base nor already recorded. If
	 * the base file is missing, the exception is printed, ctrlxt stays empty and every string
	 * counts as new.
	 */
	public void actualizando(String cadena) {
		boolean ban = false;
		try {
			FileInputStream f = new FileInputStream(System.getProperty("user.dir") + File.separator + "txeng.lklu");
			BufferedReader b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			String ingles;
			if (ctrlxt.size() == 0) {
				while ((ingles = b.readLine()) != null) {
					ctrlxt.add(ingles);
				}
			}
			b.close();
			for (int i = 0; i < ctrlxt.size() && !ban; i++) {
				if (ctrlxt.get(i).equals(cadena)) {
					ban = true;
				}
			}
			if (!ban) {

				boolean ban2 = false;
				if (ctrletxt.size() == 0) {
					ctrletxt.add(cadena);
				} else {
					for (int i = 0; i < ctrletxt.size() && !ban2; i++) {
						if (ctrletxt.get(i).equals(cadena)) {
							ban2 = true;
						}
					}
					if (!ban2) {
						ctrletxt.add(cadena);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the translation and its base in lockstep. Line n becomes base=translation in
	 * _AutoGeneratedTranslations.txt, with doubled apostrophes in the base made single, so base
	 * It''s with translation Es gives It's=Es. The translation sets the line count; if the base
	 * ends first, readLine returns null, replace throws, and run reports a failure.
	 */
	public void integrar(boolean actual) throws FileNotFoundException, IOException {
		FileInputStream f = null;
		BufferedReader b = null;
		FileInputStream f2 = null;
		BufferedReader b2 = null;
		File Ffich2 = null;
		if (!actual) {
			f = new FileInputStream(System.getProperty("user.dir") + File.separator + "extracto.txt");
			b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			f2 = new FileInputStream(System.getProperty("user.dir") + File.separator + "txeng.lklu");
			b2 = new BufferedReader(new InputStreamReader(f2, "utf-8"));
		} else {
			f = new FileInputStream(System.getProperty("user.dir") + File.separator + "actualizacion_t.txt");
			b = new BufferedReader(new InputStreamReader(f, "utf-8"));
			f2 = new FileInputStream(System.getProperty("user.dir") + File.separator + "txeng_actu.lklu");
			b2 = new BufferedReader(new InputStreamReader(f2, "utf-8"));
			Ffich2 = new File(System.getProperty("user.dir") + File.separator + "txeng.lklu");
		}

		File Ffich = new File(System.getProperty("user.dir") + File.separator + "_AutoGeneratedTranslations.txt");
		String cadena = "", cadenaing = "", total = "";
		while ((cadena = b.readLine()) != null) {
			cadenaing = b2.readLine();
			total = cadenaing.replace("''", "'") + "=" + cadena;
			escribir(Ffich, total);
			// In an update, each paired base line is also appended to txeng.lklu, so later updates
			// treat it as known.
			if (actual) {
				escribir(Ffich2, cadenaing);
			}
		}
		b.close();
		b2.close();
		// The working files of both modes are deleted after either run, while txeng.lklu is kept.
		File doc = new File(System.getProperty("user.dir") + File.separator + "extracto.txt");
		doc.delete();
		doc = new File(System.getProperty("user.dir") + File.separator + "actualizacion_t.txt");
		doc.delete();
		doc = new File(System.getProperty("user.dir") + File.separator + "txeng_actu.lklu");
		doc.delete();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE REINTEGRACION TERMINADO");
	}

	/**
	 * Starts only after the Carga thread ends and dispatches on control; any exception disposes
	 * Carga and shows the error in red. Fresh Thread objects are created so the buttons can start
	 * another run.
	 */
	@Override
	public void run() {
		try {
			hiloC.join();
			if (control == 1) {
				extraer(false);
			} else if (control == 2) {
				integrar(false);
			} else if (control == 3) {
				extraer(true);
			} else if (control == 4) {
				integrar(true);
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

	/**
	 * Reopens the file in append mode for every line, writes it as UTF-8 ending in CRLF and closes
	 * it; a failure is printed and rethrown.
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
