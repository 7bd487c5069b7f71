/*
 * Swing panel that pulls the quoted lines of the .rpy files under the working directory into text
 * files, and later writes the edited text back into them. A button click stores the chosen
 * operation in control and starts the Carga thread and the worker thread. run waits for the Carga
 * thread, calls extraer or integrar, then replaces both Thread objects. Both methods select lines
 * by the same test, so the n-th text line pairs with the n-th selected .rpy line.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Ripper extends JPanel implements ActionListener, Runnable {
	public static JButton boton1,extraer;
	private Carga c;
	private int control;
	private Thread hilo, hiloC;
	public static JCheckBox comi;
	private JLabel men, men2, nota;
	/**
	 * all holds the .rpy files of the current run; in integrar without a combined file, alltxt
	 * holds the matching _TXT.txt files at the same indexes.
	 */
	ArrayList<File> all = new ArrayList<File>();
	ArrayList<File> alltxt = new ArrayList<File>();
	public Ripper() {
		this.setLayout(null);
        comi = new JCheckBox("Extraer en un solo archivo?");
	    comi.setBounds(200,10,180,30) ;
		add(comi);
		//-------------------------------------------------------------------
		//Extraer
		extraer = new JButton("EXTRAER");
		extraer.setBounds(50,85,100,30) ;
		add(extraer);
		men = new JLabel("Guarda los textos traducidos en archivos .txt");
		men.setBounds(220,85,300,30);
		add(men);
		//-------------------------------------------------------------------
		//Reintegrar
		boton1 = new JButton("REINTEGRAR");
		boton1.setBounds(50,160,110,30);
		add(boton1);
		men2 = new JLabel("Reintegra los textos arreglados en archivos .rpy");
		men2.setBounds(220,160,300,30);
		add(men2);
		//-------------------------------------------------------------------
		nota = new JLabel();
		nota.setBounds(200,220,300,30);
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
				// control is set before start so run knows which operation to perform.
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
	// Recursively collects every file whose path ends with the given text
	static void addTree(File file,ArrayList<File> all,String archivo) {
         // listFiles gives null for plain files, which ends the recursion; matching is by path
         // suffix, so script.rpy is collected but script.rpyc is not, and a matching directory is
         // collected too.
         File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
            	if (child.toString().endsWith(archivo)){
            		all.add(child);
            	}
            	addTree(child,all,archivo);
            }
            }
            return;
    }
	
	
	public void extraer() throws FileNotFoundException, IOException {
		all.clear();
		addTree(new File(System.getProperty("user.dir")),all,".rpy");
		FileInputStream f = null;
		BufferedReader b = null;
		File newfitch;
		
		String cadena = "";
		String archi = "";
		// With the checkbox ticked, lines from every .rpy go, in traversal order, into one
		// datos_TXT.txt in the working directory.
		if (comi.isSelected()){
			archi = "datos_TXT.txt";
		}
		for(int l = 0;l < all.size();l++){
			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f,"utf-8"));
			if (!comi.isSelected()) {
				archi = all.get(l).getAbsolutePath();
				// Otherwise each file gets its own text file beside it, e.g. /g/script.rpy becomes
				// /g/script_TXT.txt; escribir appends, so an existing text file keeps its old
				// lines.
				archi = archi.replace(".rpy","_TXT.txt");
			}
			newfitch = new File(archi);
			
			while ((cadena = b.readLine()) != null) {
				if (cadena.length() != 0){
				// Lines starting with whitespace, '#', whitespace, and lines containing old
				// followed by a quote are left out; of the rest, only non-empty lines holding a
				// double quote are written.
				Pattern patron = Pattern.compile("^(\\s+#\\s+)");
				Matcher encaja = patron.matcher(cadena);
				 if(encaja.find() || cadena.contains(" old \"")){
					} else {
						if (cadena.contains("\"")){
							this.escribir(newfitch,cadena);
						}
					}
				}
			}

			b.close();
		}
		// Writes 0 to a file named System in the working directory; integrar deletes it again.
		File flag = new File("System");
		this.escribir(flag,"0");
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE EXTRACCION TERMINADO");
		
	}
	
	public void integrar() throws FileNotFoundException, IOException {
		// Without datos_TXT.txt, one traversal order fills both lists, and each entry of all
		// becomes its .rpy path, e.g. /g/a_TXT.txt becomes /g/a.rpy, so alltxt.get(l) pairs with
		// all.get(l).
		if (new File("datos_TXT.txt").exists() == false){
			alltxt.clear();
			addTree(new File(System.getProperty("user.dir")),alltxt,"_TXT.txt");
			all.clear();
			addTree(new File(System.getProperty("user.dir")),all,"_TXT.txt");
			for(int i = 0;all.size()>i;i++){
				String tex = all.get(i).toString();
				tex = tex.replace("_TXT.txt",".rpy");
				all.set(i,new File(tex));	
			}
		} else {
			all.clear();
			// With the combined file, every .rpy is reread in the order extraer used, and the
			// single reader opened below is consumed across all files.
			addTree(new File(System.getProperty("user.dir")),all,".rpy");
		}
		FileInputStream f = null;
		BufferedReader b = null;
		FileInputStream nuevo1 = null;
		BufferedReader nuevo2 = null;
		File newe;
		if (new File("datos_TXT.txt").exists() == true){
			nuevo1 = new FileInputStream("datos_TXT.txt");
			nuevo2 = new BufferedReader(new InputStreamReader(nuevo1,"utf-8"));
		}
		String cadena;
		for(int l = 0;l < all.size();l++){

			f = new FileInputStream(all.get(l));
			b = new BufferedReader(new InputStreamReader(f,"utf-8"));
			if (new File("datos_TXT.txt").exists() == false){
				nuevo1 = new FileInputStream(alltxt.get(l));
				nuevo2 = new BufferedReader(new InputStreamReader(nuevo1,"utf-8"));
			}
			String archi = all.get(l).getAbsolutePath();
			archi = archi.replace(".rpy",".rpy2");
			newe = new File(archi);
			// Any leftover .rpy2 is deleted first because escribir appends.
			newe.delete();
			while ((cadena = b.readLine()) != null) {
				if (cadena.length() != 0){
				Pattern patron = Pattern.compile("^(\\s+#\\s+)");
				Matcher encaja = patron.matcher(cadena);
				 // Skipped, empty and unquoted lines are copied unchanged without reading the text
				 // file; each quoted line takes the next text line, and keeps its original once
				 // the text file runs out.
				 if(encaja.find() || cadena.contains(" old \"")){
					 this.escribir(newe,cadena);
					} else {
						if (cadena.contains("\"")){
							String rem = nuevo2.readLine();
							this.escribir(newe,rem == null ? cadena : rem);
						} else {
							this.escribir(newe,cadena);
						}
					}
				} else {
					this.escribir(newe,cadena);
				}
			}
			if (new File("datos_TXT.txt").exists() == false){
				nuevo2.close();
			}
			b.close();
		}
		if (new File("datos_TXT.txt").exists() == true){
			nuevo2.close();
		}
		// Only after every .rpy2 is complete are the originals and per-file text files deleted and
		// each X.rpy2 renamed to X.rpy.
		for(int i = 0;i < all.size();i++){
			 all.get(i).delete();
			 if (new File("datos_TXT.txt").exists() == false){
				 alltxt.get(i).delete();
			 }
			 File ren = new File("System");
			 ren.delete();
			 ren = new File(all.get(i).toString()+"2");
			 ren.renameTo(all.get(i));
		}
		File ex = new File("datos_TXT.txt");
		ex.delete();
		c.dispose();
		nota.setForeground(Color.GREEN);
		nota.setText("PROCESO DE REINTEGRACION TERMINADO");
	}

private void escribir(File Ffichero,String SCadena) throws IOException {
		 try {
		         if (Ffichero.exists() != true)
		         { 
		         	Ffichero.createNewFile();
		         }
		         // Reopens the file in append mode for every line, writing UTF-8 with a CRLF
		         // ending; errors are printed and rethrown so run reports the failure.
		         BufferedWriter Fescribe = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Ffichero,true),"utf-8"));
		         Fescribe.write(SCadena+"\r\n");
		         Fescribe.close();
		 } catch (Exception ex) {
		   System.out.println(ex.getMessage());
		   throw ex;
		 }
	}
	
	@Override
	public void run() {
		try {		
			hiloC.join();
			if (control == 1) extraer();
			else if (control == 2) integrar();
		} catch (Exception e) {
			e.printStackTrace();
			c.dispose();
			nota.setForeground(Color.RED);
			nota.setText("Error - PROCESO FALLIDO");
		}
		// A Thread can be started only once, so fresh ones are made for the next click, after
		// success or failure.
		hilo = new Thread(this);
		hiloC = new Thread(c);
	}
}
