/*
 * Swing panel that copies text from the .txt files under the dialogues and mappingtables folders
 * of the working directory into one extracto.txt, then writes edited lines from it back.
 * Extraction reads the dialogue files first, then the mapping tables. integrar walks them in the
 * same order and consumes extracto.txt one line per selected line, so the edited file must keep
 * its line count and order. Clicks set control and start the Carga thread and the worker; run
 * waits for Carga, dispatches, and replaces both threads.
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

public class Ripper_Time extends JPanel implements ActionListener, Runnable {
	protected static JButton boton1,extraer,boton2,extraer2;
	private JLabel men, nota;
	/**
	 * all and allx hold the dialogue and mapping table files of the current run; both are cleared
	 * after use.
	 */
	ArrayList<File> all = new ArrayList<File>();
	ArrayList<File> allx = new ArrayList<File>();
	ArrayList<String> ctrlxt = new ArrayList<String>();
	ArrayList<String> ctrletxt = new ArrayList<String>();
	private Thread hilo, hiloC;
	private int control;
	private Carga c;
	public Ripper_Time() {
		this.setLayout(null);
        //-------------------------------------------------------------------
		//Extraer Unity
		men = new JLabel("TRADUCCION ARCHIVOS .UNITY");
		men.setBounds(205,25,300,30);
		add(men);
		extraer = new JButton("EXTRAER");
		extraer.setBounds(140,70,100,30) ;
		add(extraer);
		//Reintegrar Unity
		boton1 = new JButton("TRADUCIR");
		boton1.setBounds(340,70,110,30);
		add(boton1);
		//-------------------------------------------------------------------
		nota = new JLabel();
		nota.setBounds(180,230,300,30);
		nota.setForeground(Color.red);
		add(nota);
		c = new Carga();
		hilo = new Thread(this);
		hiloC = new Thread(c);
		control = 0;
		extraer.addActionListener(this); 
		boton1.addActionListener(this); 
	}

	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == extraer){
			try {
				// control is stored before the threads start so run dispatches on it.
				control = 1;
				hiloC.start();
				hilo.start();	

			} catch (Exception e1) {e1.printStackTrace();}
		} else if (e.getSource() == boton1){
			try {
				control = 2;
				hiloC.start();
				hilo.start();	
			} catch (Exception e1) {e1.printStackTrace();}
		}
	}
	// Recursively collects every file whose path contains the given text
	static void addTree(File file,ArrayList<File> all,String archivo) {
         File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
            	// Unlike Ripper.addTree this matches anywhere in the path, so a.txt.bak or a
            	// directory named x.txt is collected too.
            	if (child.toString().indexOf(archivo) != -1){
            		all.add(child);
            	}
            	addTree(child,all,archivo);
            }
            }
            return;
    }
	/**
	 * Adds cadena to ctrlxt only if no equal string is present, by a linear scan that stops at the
	 * first match.
	 */
	public void comparar (String cadena) {
		boolean ban = false;
		if  (ctrlxt.size() == 0) ctrlxt.add(cadena);
		else {
			for(int i=0;i < ctrlxt.size()&&!ban;i++){
				if (ctrlxt.get(i).equals(cadena)){
					ban = true;
				}
			}
			if (!ban){ ctrlxt.add(cadena);}
		}
		return;
	}
	public void extraer(boolean actualizacion) throws FileNotFoundException, IOException {
		all.clear();
		allx.clear();
		addTree(new File(System.getProperty("user.dir")+File.separator+"dialogues"),all,".txt");
		addTree(new File(System.getProperty("user.dir")+File.separator+"mappingtables"),allx,".txt");
		FileInputStream f = null;
		BufferedReader b = null;
		String cadena;
		File FficheroNuevo;
			// All extracted text goes into this single file, appended to whatever it already
			// holds.
			FficheroNuevo = new File(System.getProperty("user.dir")+File.separator+"extracto.txt");
		for(int l = 0;l < all.size();l++){
			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f,"utf-8"));
			while ((cadena = b.readLine()) != null) {
				if (cadena.length() != 0){
					// From a dialogue line containing C_, only the text after the first '|' is
					// kept, e.g. C_01|Hello gives Hello; with no '|', indexOf is -1 and the whole
					// line is kept.
					if (cadena.contains("C_")){
						cadena = cadena.substring(cadena.indexOf("|")+1);
						this.escribir(FficheroNuevo,cadena);
					}
				}
			}
			b.close();
		}
		all.clear();
		for(int l = 0;l < allx.size();l++){
			f = new FileInputStream(allx.get(l));
			b = new BufferedReader(new InputStreamReader(f,"utf-8"));
			while ((cadena = b.readLine()) != null) {
				if (cadena.length() != 0){
					// Mapping lines containing // are skipped; other lines without replayt_ keep
					// the text after the first '=', e.g. key=Valor gives Valor.
					if (!cadena.contains("//")){
					if (!cadena.contains("replayt_")){
						cadena = cadena.substring(cadena.indexOf("=")+1);
						this.escribir(FficheroNuevo,cadena);
					} else {
						// For replayt_ lines only capture group 2, the text after the digits, the
						// optional -Back and the comma, is written; a replayt_ line that does not
						// match adds nothing.
						Pattern patron_replayt = Pattern.compile("=[0-9]+(-Back)?,([/w/d[^\u00a7]]+)");
						Matcher encaja_replayt = patron_replayt.matcher(cadena);
						if (encaja_replayt.find()){
							cadena = encaja_replayt.group(2);
							this.escribir(FficheroNuevo,cadena);
						}
					}
				}
				}
			}

			b.close();
		}
		allx.clear();
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE EXTRACCION TERMINADO");
	}
	public void integrar(boolean actual) throws FileNotFoundException, IOException {
		all.clear();
		allx.clear();
		addTree(new File(System.getProperty("user.dir")+File.separator+"dialogues"),all,".txt");
		addTree(new File(System.getProperty("user.dir")+File.separator+"mappingtables"),allx,".txt");
		FileInputStream f = null;
		BufferedReader b = null;
		FileInputStream f2 = null;
		BufferedReader b2 = null;
		String cadena;
		File Ffich2 = null;
		// One reader over extracto.txt serves both loops, so its lines are taken in extraction
		// order across all files.
		f = new FileInputStream(System.getProperty("user.dir")+File.separator+"extracto.txt");
		b = new BufferedReader(new InputStreamReader(f,"utf-8"));
		for(int l = 0;l < all.size();l++){
			f2 = new FileInputStream(all.get(l));
			b2 = new BufferedReader(new InputStreamReader(f2,"utf-8"));
			// Each file is rebuilt in Temp in the working directory, cleared first since escribir
			// appends; then the original is deleted and Temp renamed onto it.
			Ffich2 = new File("Temp");
			Ffich2.delete();
			while ((cadena = b2.readLine()) != null) {
				if (cadena.length() != 0){
					if (cadena.contains("C_")){
						String subcad = cadena.substring(cadena.indexOf("|")+1);
						String cad = b.readLine();
						// Keeps everything up to and including the first '|' and appends the next
						// extracted line, e.g. C_01|Hello with next line Hola becomes C_01|Hola;
						// once extracto.txt is exhausted the old text stays.
						cadena = cadena.substring(0,cadena.indexOf("|")+1)+(cad == null ? subcad : cad);
						this.escribir(Ffich2,cadena);
					} else this.escribir(Ffich2,cadena);
				} else this.escribir(Ffich2,cadena);
			}
			b2.close();
			all.get(l).delete();
			Ffich2.renameTo(all.get(l));
		}
		all.clear();
		for(int l = 0;l < allx.size();l++){
			f2 = new FileInputStream(allx.get(l));
			b2 = new BufferedReader(new InputStreamReader(f2,"utf-8"));
			Ffich2 = new File("Temp");
			Ffich2.delete();
			while ((cadena = b2.readLine()) != null) {
				if (cadena.length() != 0){
					// The same tests as in extraction decide which lines read from extracto.txt;
					// lines extraction skipped are copied unchanged without reading, keeping both
					// sides aligned.
					if (!cadena.contains("//")){
					if (!cadena.contains("replayt_")){
						String subcad = cadena.substring(cadena.indexOf("=")+1);
						String cad = b.readLine();
						cadena = cadena.substring(0,cadena.indexOf("=")+1)+(cad == null ? subcad : cad);
						this.escribir(Ffich2,cadena);
					} else {
						Pattern patron_replayt = Pattern.compile("=[0-9]+(-Back)?,([/w/d[^\u00a7]]+)");
						Matcher encaja_replayt = patron_replayt.matcher(cadena);
						if (encaja_replayt.find()){
							String subcad = encaja_replayt.group(2);
							String cad = b.readLine();
							// Only the span of group 2 is replaced, so the prefix and anything
							// after the match stay as they were.
							cadena = cadena.substring(0,encaja_replayt.start(2))+(cad == null ? subcad : cad)+cadena.substring(encaja_replayt.end(2));
							this.escribir(Ffich2,cadena);
						} else {
							this.escribir(Ffich2,cadena);
						}
					}
				} else this.escribir(Ffich2,cadena);
				} else this.escribir(Ffich2,cadena);
			}
			b2.close();
			allx.get(l).delete();
			Ffich2.renameTo(allx.get(l));
		}
		allx.clear();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) { e.printStackTrace();}
		b.close();
		// extracto.txt is deleted once all files are rewritten, so another integration needs a
		// fresh extraction.
		Ffich2 = new File(System.getProperty("user.dir")+File.separator+"extracto.txt");
		Ffich2.delete();
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE REINTEGRACION TERMINADO");
	}
	
	@Override
	public void run() {
		try {		
			hiloC.join();
			if (control == 1) extraer(false);
			else if (control == 2) integrar(false);
			else if (control == 3) extraer(true);
			else if (control == 4) integrar(true);
		} catch (Exception e) {
			e.printStackTrace();
			c.dispose();
			nota.setForeground(Color.RED);
			nota.setText("Error - PROCESO FALLIDO");
		}
		// New Thread objects replace the finished ones because a Thread cannot be started twice.
		hilo = new Thread(this);
		hiloC = new Thread(c);
	}
	private void escribir(File Ffichero,String SCadena) throws IOException {
		 try {
		         if (Ffichero.exists() != true)
		         { 
		         	Ffichero.createNewFile();
		         }
		         // Each call reopens the file in append mode and writes one UTF-8 line ending in
		         // CRLF; failures are printed and rethrown to run.
		         BufferedWriter Fescribe = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Ffichero,true),"utf-8"));
		         Fescribe.write(SCadena+"\r\n");
		         Fescribe.close();
		 } catch (Exception ex) {
		   System.out.println(ex.getMessage());
		   throw ex;
		 }
	

	}
}
