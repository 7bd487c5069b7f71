/*
 * Swing panel that runs a two-way text pipeline, on a background thread, over the .json files
 * found under the working directory. Extraction scans each line with regexes chosen by words in
 * the file path, masks control tags as [varN] or [varxN] placeholders, appends the strings to a
 * sibling _TXT.txt file and logs the originals per file in Configuracion/ctrli.lkl. Reintegration
 * reads those lines back in the same order, restores the tags, rewrites each line into a .json2
 * file that then replaces the .json, and logs the inserted strings in ctrle.lkl. The update modes
 * load those log sections into shared lists so that known strings are skipped or reused.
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

/**
 * The panel is its own listener and its own Runnable: a button press stores a job code in control
 * and starts hilo, whose run() first waits for the hiloC thread and then dispatches on that code.
 */
public class Ripper_MV8 extends JPanel implements ActionListener, Runnable{
/**
 * The upper EXTRAER and TRADUCIR buttons start the first extraction and reintegration (codes 1 and
 * 2); the lower EXTRAER and ACTUALIZAR buttons start the update variants (codes 3 and 4).
 */
protected static JButton boton1, extraer, boton2, extraer2;
private JLabel men,men2,nota;
/**
 * Files handled by the current job; extraer and integrar rebuild it at their start and then walk
 * it by index.
 */
ArrayList <File> all= new ArrayList<File>();
/**
 * The _TXT.txt files found when integrar starts; in a first reintegration, entry l is read as the
 * translation source for entry l of all, and every entry is deleted at the end of the run.
 */
ArrayList <File> alltxt= new ArrayList<File>();
/**
 * Original strings from the current file's section of ctrli.lkl, loaded by actu and cleared after
 * each file.
 */
ArrayList <String> ctrltxt= new ArrayList<String>();
/**
 * Translated strings from the current file's section of ctrle.lkl, filled only in update
 * reintegration; entry i is taken as the translation of entry i of ctrltxt.
 */
ArrayList <String> ctrletxt= new ArrayList<String>();
/**
 * hilo runs this panel's run(); hiloC runs c, and run() joins hiloC before doing any work.
 */
private Thread hilo,hiloC;
/**
 * Job code 1 to 4, written by actionPerformed just before the threads start and read once in run.
 */
private int control;
private Carga c;
public Ripper_MV8()
{
	// A null layout means each setBounds call below places its component at fixed pixel
	// coordinates.
	this.setLayout(null);
	//constructor de etiquetas de informacion
	men = new JLabel("TRADUCCION ARCHIVOS .JSON");
	men.setBounds(205,25,300,30);
	this.add(men);
	extraer = new JButton("EXTRAER");
	extraer.setBounds(140,70,100,30);
	this.add(extraer);
	boton1 = new JButton("TRADUCIR");
	boton1.setBounds(340,70,110,30);
	this.add(boton1);
	men2=new JLabel("ACTUALIZAR TRADUCCION");
	men2.setBounds(220,120,300,30);
	this.add(men2);
	extraer2 = new JButton("EXTRAER");
	extraer2.setBounds(140,170,100,30);
	this.add(extraer2);
	boton2 = new JButton("ACTUALIZAR");
	boton2.setBounds(340,170,110,30);
	this.add(boton2);
	nota= new JLabel();
	nota.setBounds(180,230,300,30);
	nota.setForeground(Color.red);
	this.add(nota);
	c=new Carga();
	//creacion de hilos (Para que la aplicacion no quede bloqueada al Traducir o extraer)
	hilo=new Thread(this);
	hiloC=new Thread(c);
	control=0;
	extraer.addActionListener(this);
	boton1.addActionListener(this);
	extraer2.addActionListener(this);
	boton2.addActionListener(this);
}
public void actionPerformed(ActionEvent e)
{
	// Each branch sets control before calling start(), so the value is already in place when run
	// reads it; actions before Thread.start are visible to the started thread.
	if (e.getSource() == extraer) //accion del Boton extraer (Extraccion del Texto) - Se activa el valor control hilos e inicia hilos
	{
		try{
			control=1;
			hiloC.start();
			hilo.start();
		}
		catch(Exception e1){e1.printStackTrace();}
	}
	else if (e.getSource() == boton1)//accion del Boton Traducir (Introducion del Texto Traducido) - Se activa el valor control hilos e inicia hilos
	{
		try{
			control=2;
			hiloC.start();
			hilo.start();
		}
		catch(Exception e1){e1.printStackTrace();}
	}
	else if (e.getSource() == boton2)//accion del Boton Actualizar (Actualizacion del Texto Traducido) - Se activa el valor control hilos e inicia hilos
	{
		try{
			control=4;
			hiloC.start();
			hilo.start();
		}
		catch(Exception e1){e1.printStackTrace();}
	}
	else if (e.getSource() == extraer2)
	{
		// The lower EXTRAER button selects code 3, which run maps to extraer(true).
		try{
			control=3;
			hiloC.start();
			hilo.start();
		}
		catch(Exception e1){e1.printStackTrace();}
	}
}
//metodo de proceso (permite controlar que archivos si y que archivos no van a ser extraido) 
static void addTree(File file,ArrayList <File> all,String archivo)
{
	 // Depth-first walk that adds each file or directory below file whose full path string
	 // contains archivo anywhere, not only at the end. listFiles returns null for a plain file or
	 // an unreadable directory, and that ends the recursion there. integrar pairs two lists built
	 // by separate walks by their index, so it relies on both walks returning entries in the same
	 // order.
	 File[] children = file.listFiles();
	 if(children!=null)
	 {
		 for (File child : children)
		 {	 
			 if(child.toString().indexOf(archivo)!=-1)
		 		all.add(child);
		 	addTree(child,all,archivo);
		 }
	 }
	return; 
}
//metodo control de etiquetas prescritas (Todas aquellas etiquetas que no son imortantes para la traduccion)
public String extras(String cadena)
{
	//Patros para control de etiquetas
	Pattern patronm = Pattern.compile("(\\\\{2}([/w/d[^\\\\,\\s]]+)\\[[0-9]{1,4}(,\\s{0,1}[0-9]{1,4})?\\])");
	// First pass: each code made of two backslashes, a name and a bracketed number or number pair,
	// such as \\C[2] or \\X[10, 3], becomes [var0], [var1] and so on, in match order.
	Matcher encajam = patronm.matcher(cadena);
	int q=0;
	while(encajam.find())
	{
		// String.replace swaps every occurrence, so a repeated tag becomes the same placeholder.
		// The matcher still scans the unchanged input, so later copies of that tag use up an index
		// and replace nothing. Example: "\\C[2]Hi\\C[2]" gives "[var0]Hi[var0]", and q reaches 2
		// with no [var1] present. restaurar numbers the tags the same way.
		cadena = cadena.replace(encajam.group(0),"[var"+q+"]");
		q++;
	}
	// Second pass on the output of the first: two backslashes followed by one of the short codes
	// in the alternation, such as \\n, \\. or \\G, become [varx0], [varx1] and so on. Example:
	// "Hola\\n" becomes "Hola[varx0]".
	Pattern patronn = Pattern.compile("(\\\\{2}(n|N|\\. \\.|\\.\\.|\\.|^|!|\\||g|G|\\$))");
	Matcher encajan = patronn.matcher(cadena);
	int k=0;
	while(encajan.find())
	{
		cadena = cadena.replace(encajan.group(0),"[varx"+k+"]");	
		k++;
	}
	
	return cadena;
}
//MATODO RESTAURAR
public String restaurar(String cadenaor,String cadenaesp)
{
	//Patros para control de etiquetas
	Pattern patronm = Pattern.compile("(\\\\{2}([/w/d[^\\\\,\\s]]+)\\[[0-9]{1,4}(,\\s{0,1}[0-9]{1,4})?\\])");
	// Replays the numbering that extras gave the original text cadenaor and puts each tag back in
	// place of its placeholder in the translated line cadenaesp. Example: cadenaor
	// "\\C[2]Sword\\n" with cadenaesp "[var0]Espada[varx0]" gives "\\C[2]Espada\\n". A placeholder
	// the translator dropped simply stays absent.
	Matcher encajam = patronm.matcher(cadenaor);
	int q=0;
	while(encajam.find())
	{
		cadenaesp= cadenaesp.replace("[var"+q+"]",encajam.group(0));
		// cadenaor is masked as well, so the second matcher runs on the same text that the second
		// pass of extras saw and produces the same [varx] numbers.
		cadenaor=cadenaor.replace(encajam.group(0),"[var"+q+"]");
		q++;
	}
	Pattern patronn = Pattern.compile("(\\\\{2}(n|N|\\. \\.|\\.\\.|\\.|^|!|\\||g|G|\\$))");
	Matcher encajan = patronn.matcher(cadenaor);
	int k=0;
	while(encajan.find())
	{
		cadenaesp = cadenaesp.replace("[varx"+k+"]",encajan.group(0));
		k++;
	}
	return cadenaesp;
}
//Metodo extraer 
public void extraer(boolean actualizacion)throws FileNotFoundException,IOException
  {
	// Cleared so the list holds only this run's files.
	all.clear();
	// Every path under the working directory that contains ".json".
	addTree(new File(System.getProperty("user.dir")),all,".json");
	FileInputStream f= null;
	BufferedReader b = null;
	// Original strings of the current file in extraction order; they become the file's section in
	// ctrli.lkl.
	ArrayList <String> cadenas= new ArrayList<String>();
	String cadena,sust;
	for(int l=0;l<all.size();l++)
	{
		f=new FileInputStream(all.get(l));
		b = new BufferedReader(new InputStreamReader(f,"utf-8"));
		// The output file sits beside the source, e.g. ".../Items.json" becomes
		// ".../Items_TXT.txt"; replace swaps every ".json" in the absolute path.
		String archi = all.get(l).getAbsolutePath();
		archi = archi.replace(".json", "_TXT.txt");
		File FficheroNuevo = new File(archi);
		// In update mode, this file's section of ctrli.lkl is loaded into ctrltxt so that strings
		// already logged are not written again. actu swallows errors, so if the log is missing
		// ctrltxt stays empty and every string counts as new.
		if(actualizacion)
			actu(all.get(l).toString(),System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl");
		// Each regex sees one physical line, so a string is found only when its whole field sits
		// on a single line.
		while((cadena = b.readLine())!=null) //INICIO ESTRUCTURA PROCESAMIENTO ARCHIVOS
		{
			// Blank lines produce no output.
			if (cadena.length() == 0)
				continue;
			//BLOQUE ENCARGADO DE OBTENER LOS TEXTOS DE LOS ARCHIVOS QUE NO SON MAPX ---->INICIO
			if(all.get(l).toString().contains("Armors")||all.get(l).toString().contains("System")||all.get(l).toString().contains("Items")||all.get(l).toString().contains("Weapons")||all.get(l).toString().contains("Skills")||all.get(l).toString().contains("States"))
			{
				if(all.get(l).toString().contains("Armors")||all.get(l).toString().contains("Items")||all.get(l).toString().contains("Weapons")||all.get(l).toString().contains("Skills"))
				{
					// The greedy (.+) reaches the last "," + "effects" or "," + "etypeId" marker
					// on the line. A missing or empty description skips the whole record,
					// including the name and message1 checks nested below, and integrar nests them
					// the same way.
					Pattern patron_disp = Pattern.compile("\"description\":\"(.+)\",\"(effects|etypeId)\"");
		            Matcher encaja_disp = patron_disp.matcher(cadena);
		            if(encaja_disp.find()&&!encaja_disp.group(1).isEmpty())
		            {
		            	sust=encaja_disp.group(1);
		            	// Update rule, repeated for every pattern below: a string already in
		            	// ctrltxt is neither written nor logged. A new string is written to the
		            	// _TXT file but is added to cadenas only when the file had no logged
		            	// section (ctrltxt empty). For files that have a section, the update
		            	// reintegration later rebuilds the whole log from listaing.
		            	if(actualizacion)
	            		{
	            			boolean term=false;
		            		// Linear scan that stops at the first equal entry.
		            		for(int i=0;i<ctrltxt.size()&&!term;i++)
		            		{
		            			if(ctrltxt.get(i).equals(sust))
		            				term=true;
		            		}
		            		if(!term)
		            		{
		            			if(ctrltxt.size()==0)
		            				cadenas.add(sust);
		            			// Masking comes after logging, so ctrli.lkl keeps the raw text
		            			// with its tags while the _TXT line holds placeholders for the
		            			// translator.
		            			sust=extras(sust);
		            			escribir(FficheroNuevo,sust);
		            		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
		            	// The name is looked for only after a description hit, so one record
		            	// yields its lines in the order description, name, message1.
		            	Pattern patron2 = Pattern.compile("\"name\":\"(.+)\",\"note\"");
		            	Matcher encaja2 = patron2.matcher(cadena);     	
		            	if(encaja2.find())
		            	{
		            		sust = encaja2.group(1);
		            		if(actualizacion)
		            		{
		            			boolean term=false;
			            		for(int i=0;i<ctrltxt.size()&&!term;i++)
			            		{
			            			if(ctrltxt.get(i).equals(sust))
			            				term=true;
			            		}
			            		if(!term)
			            		{
			            			if(ctrltxt.size()==0)
			            				cadenas.add(sust);
			            			sust=extras(sust);
			            			escribir(FficheroNuevo,sust);
			            		}
		            		}
		            		else
		            		{
		            		cadenas.add(sust);
		            		sust=extras(sust);
		            		escribir(FficheroNuevo,sust);
		            		}
		            	}
		            	// message1 is the third string read from the record; an empty value is
		            	// skipped here and in integrar alike.
		            	Pattern patron3 = Pattern.compile("\"message1\":\"(.+)\",\"message2\"");
		            	Matcher encaja3 = patron3.matcher(cadena);
		            	if(encaja3.find()&&!encaja3.group(1).isEmpty())
		            	{
		            		sust=encaja3.group(1);
		            		if(actualizacion)
		            		{
		            			boolean term=false;
			            		for(int i=0;i<ctrltxt.size()&&!term;i++)
			            		{
			            			if(ctrltxt.get(i).equals(sust))
			            				term=true;
			            		}
			            		if(!term)
			            		{
			            			if(ctrltxt.size()==0)
			            				cadenas.add(sust);
			            			sust=extras(sust);
			            			escribir(FficheroNuevo,sust);
			            		}
		            		}
		            		else
		            		{
		            		cadenas.add(sust);
		            		sust=extras(sust);
		            		escribir(FficheroNuevo,sust);
		            		}
		            	}
		            }
				}
				else if(all.get(l).toString().contains("States"))
				{
						// States files: messages one to four are tried in fixed order. states
						// returns "" when there is no match or the capture is empty, and such
						// results are skipped.
						sust=states(Pattern.compile("\"message1\":\"(.+)\",\"message2\""),cadena);
						if(sust!="")
						{
            			if(actualizacion)
	            		{
	            			boolean term=false;
		            		for(int i=0;i<ctrltxt.size()&&!term;i++)
		            		{
		            			if(ctrltxt.get(i).equals(sust))
		            				term=true;
		            		}
		            		if(!term)
		            		{
		            			if(ctrltxt.size()==0)
		            				cadenas.add(sust);
		            			sust=extras(sust);
		            			escribir(FficheroNuevo,sust);
		            		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
						}
						sust=states(Pattern.compile("\"message2\":\"(.+)\",\"message3\""),cadena);
						if(sust!="")
						{
            			if(actualizacion)
	            		{
	            			boolean term=false;
		            		for(int i=0;i<ctrltxt.size()&&!term;i++)
		            		{
		            			if(ctrltxt.get(i).equals(sust))
		            				term=true;
		            		}
		            		if(!term)
		            		{
		            			if(ctrltxt.size()==0)
		            				cadenas.add(sust);
		            			sust=extras(sust);
		            			escribir(FficheroNuevo,sust);
		            		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
						}
						sust=states(Pattern.compile("\"message3\":\"(.+)\",\"message4\""),cadena);
						if(sust!="")
						{
            			if(actualizacion)
	            		{
	            			boolean term=false;
		            		for(int i=0;i<ctrltxt.size()&&!term;i++)
		            		{
		            			if(ctrltxt.get(i).equals(sust))
		            				term=true;
		            		}
		            		if(!term)
		            		{
		            			if(ctrltxt.size()==0)
		            				cadenas.add(sust);
		            			sust=extras(sust);
		            			escribir(FficheroNuevo,sust);
		            		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
						}
						// message4 is delimited by the following minTurns key.
						sust=states(Pattern.compile("\"message4\":\"(.+)\",\"minTurns\""),cadena);
						if(sust!="")
						{
            			if(actualizacion)
	            		{
	            			boolean term=false;
		            		for(int i=0;i<ctrltxt.size()&&!term;i++)
		            		{
		            			if(ctrltxt.get(i).equals(sust))
		            				term=true;
		            		}
		            		if(!term)
		            		{
		            			if(ctrltxt.size()==0)
		            				cadenas.add(sust);
		            			sust=extras(sust);
		            			escribir(FficheroNuevo,sust);
		            		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
						}
				}
				else
				{
					// Remaining files of this branch (paths containing System): the text inside a
					// "commands":[...] array is taken, and each quoted item with no comma or quote
					// inside is one string. Example: "commands":["Fight","Escape"] yields Fight
					// and then Escape.
					Pattern patron = Pattern.compile("\"commands\":\\[([/w/d[^]]]+)\\]");
					Matcher encaja = patron.matcher(cadena);
					if(encaja.find())
					{
						Pattern mini_patron = Pattern.compile("\"([/w/d[^\",]]+)\"");
						Matcher mini_encaja = mini_patron.matcher(encaja.group(1));
						while(mini_encaja.find())
						{
							sust=mini_encaja.group(1);
			            	if(actualizacion)
		            		{
		            			boolean term=false;
			            		for(int i=0;i<ctrltxt.size()&&!term;i++)
			            		{
			            			if(ctrltxt.get(i).equals(sust))
			            				term=true;
			            		}
			            		if(!term)
			            		{
			            			if(ctrltxt.size()==0)
			            				cadenas.add(sust);
			            			sust=extras(sust);
			            			escribir(FficheroNuevo,sust);
			            		}
		            		}
			            	else
			            	{
				            cadenas.add(sust);
			            	sust=extras(sust);
			            	escribir(FficheroNuevo,sust);
			            	}
						}
					}
				}
			}
			//FIN BLOQUE ---->ORIENTADO A LOS JSON QUE NO SON MAPX
			//INICIO BLOQUE ---->ORIENTADO A LOS JSON MAPX
			else
			{
				 //PORCEDIMIENTOS CENTRADOS EN SABER SI LA CADENA LEIDA COINCIDE CON ALGUNOS DE LOS PATRONES PREDEFINIDOS
				//PATRONES MAPX INICIO
//INICIO PATRONES QUE APARECEN ENTRE LA ETIQUETA ,"displayName":" Y COMILLA FINAL[\"]  --- ESTA ETIQUETA ES MUY COMUN EN LOS MAPX
				Pattern patron_disp = Pattern.compile(",\"displayName\":\"([/w/d[^\"]]+)\",");
                Matcher encaja_disp = patron_disp.matcher(cadena);
                if (encaja_disp.find()) //SI SE ENCUENTRA COINCIDENCIA
                {
                	 sust = encaja_disp.group(1); //SE OBTIENE EL VALOR DENTRO DEL GROUP(1) PARA DESPUES SER UTILIZADO EN LA TRADUCCION
                	 if (actualizacion)
                 	{
                 		//ALGORITMO PARA VERIFICAR SI UN VALOR YA FUE GUARDADO PREVIAMENTE EN EL ARCHIVO
            			boolean term=false;
                 		for(int i=0; i<ctrltxt.size()&&!term; i++)
                 		{
                 			if(ctrltxt.get(i).equals(sust))
                 				term=true;
                 		}
                 			//SI NO SE ENCUENTRA COINCIDENCIAS SE GURDA LA CADENA
                 		if(!term)
                 		{
                 			if(ctrltxt.size()==0)
                 				cadenas.add(sust);
                 			sust=extras(sust);
                 			escribir(FficheroNuevo,sust);
                 		}
                 	}
                 	else
                 	{
                	 cadenas.add(sust);
                	 sust=extras(sust);
                	 escribir(FficheroNuevo,sust);
                	}
                }
//FIN PATRONES QUE APARECEN ENTRE LA ETIQUETA ,"displayName":" Y COMILLA FINAL[\"]  ---FIN-- ESTA ETIQUETA ES MUY COMUN EN LOS MAPX
//INICIO PATRONES MULTITUD QUE SIGUEN UN AMISMO PATRON O A LA ETIQUETA 401
                Pattern patron_401 = Pattern.compile("\\{\"code\":401,\"indent\":[0-9]{1,3},\"parameters\":\\[\"([/w/d[^}]]+)\"\\]\\}");
				Matcher encaja_401 = patron_401.matcher(cadena);
				while(encaja_401.find())
				{
					sust=encaja_401.group(1);
					if(actualizacion)
            		{
            			boolean term=false;
                 		for(int i=0;i<ctrltxt.size()&&!term;i++)
                 		{
                 			if(ctrltxt.get(i).equals(sust))
                 				term=true;
                 		}
                 		if(!term)
                 		{
                 			if(ctrltxt.size()==0)
                 				cadenas.add(sust);
                 			sust=extras(sust);
                 			escribir(FficheroNuevo,sust);
                 		}
            		}
	            	else
	            	{
		            cadenas.add(sust);
	            	sust=extras(sust);
	            	escribir(FficheroNuevo,sust);
	            	}
				}
//FIN PATRONES MULTITUD QUE SIGUEN UN AMISMO PATRON O A LA ETIQUETA 401
//INICIO PATRON ESPECIALES LA ETIQUETA 102 QUE TIENE UN SUBPATRON DE ETIQUETA 102,"parameters":[SUBPATRON,"WL0lkWo7bAQgKZsRXPG",104,0,0,0,0]}
                 Pattern patron_102 = Pattern.compile("\\{\"code\":102,\"indent\":[0-9]{1,3},\"parameters\":\\[(\\[\"[/w/d[^]]]+\"\\]),[-]{0,1}[0-9],[-]{0,1}[0-9],[-]{0,1}[0-9],[-]{0,1}[0-9]\\]\\}");
				 Matcher encaja_102 = patron_102.matcher(cadena);
				 while(encaja_102.find())
				 {
					String cade=encaja_102.group(1);
					Pattern  mini_patron = Pattern.compile("\"([/w/d[^\"]]+)\"");
					Matcher mini_encaja = mini_patron.matcher(cade);
					while(mini_encaja.find())
					{
						sust=mini_encaja.group(1);
						if(actualizacion)
	            		{
	            			boolean term=false;
	                 		for(int i=0;i<ctrltxt.size()&&!term;i++)
	                 		{
	                 			if(ctrltxt.get(i).equals(sust))
	                 				term=true;
	                 		}
	                 		if(!term)
	                 		{
	                 			if(ctrltxt.size()==0)
	                 				cadenas.add(sust);
	                 			sust=extras(sust);
	                 			escribir(FficheroNuevo,sust);
	                 		}
	            		}
		            	else
		            	{
			            cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
		            	}
					}
				 }
//FIN PATRON ESPECIALES LA ETIQUETA 102 QUE TIENE UN SUBPATRON DE ETIQUETA 102,"parameters":[SUBPATRON,"WL0lkWo7bAQgKZsRXPG",104,0,0,0,0]}				 
//INICIO PATRON ESPECIALES LA ETIQUETA 355 |$gameVariables.setValue(21, \"JR,xx,e05C\"CADENA~TEXO\");\"] | $gameVariables.setValue(21, \"CODIGO ESPECIAL 1 VARIABLE\"CADENA~TEXTO\");\
				Pattern patron_355 = Pattern.compile("\\{\"code\":355,\"indent\":[0-9]{1,2},\"parameters\":\\[\"\\$gameVariables.setValue\\(21, \\\\\"(([A-Za-z]{2},[A-Za-z]{2},[A-Za-z]{2}\\.)|([A-Za-z]{6}[#]{0,1}[>|<]{0,1}\\.)){0,1}([/w/d[^}]]+)\\\\\"\\);\"\\]\\}");
                Matcher encaja_355 = patron_355.matcher(cadena);
                while(encaja_355.find())
                {
                	sust=encaja_355.group(4);
                	if(actualizacion)
            		{
            			boolean term=false;
                 		for(int i=0;i<ctrltxt.size()&&!term;i++)
                 		{
                 			if(ctrltxt.get(i).equals(sust))
                 				term=true;
                 		}
                 		if(!term)
                 		{
                 			if(ctrltxt.size()==0)
                 				cadenas.add(sust);
                 			sust=extras(sust);
                 			escribir(FficheroNuevo,sust);
                 		}
            		}
	            	else
	            	{
	            		cadenas.add(sust);
		            	sust=extras(sust);
		            	escribir(FficheroNuevo,sust);
	            	}
                }
//FIN PATRON ESPECIALES LA ETIQUETA 355 |$gameVariables.setValue(21, \"JR,xx,e05C\"CADENA~TEXO\");\"] | $gameVariables.setValue(21, \"CODIGO ESPECIAL 1 VARIABLE\"CADENA~TEXTO\");\
			}
			//PATRONES MAPX FIN
		}
		//REGISTRAR EN LA LISTA DE CONTROL
		if(cadenas.size()!=0)
			control("ctrli.lkl",cadenas,all.get(l).toString());
		cadenas.clear();
		// Cleared so the next file's actu call starts from an empty list.
		ctrltxt.clear();
		b.close();
	}
	// After the last file, c is closed and the label reports success.
	c.dispose();
	nota.setForeground(Color.GREEN);
	nota.setText("PROCESO DE EXTRACCION TERMINADO");
}
public String states(Pattern patron,String cadena)
{
	// Returns group 1 of the first match, or "" when nothing matches or the capture is empty.
	String sust="";
	Matcher encaja = patron.matcher(cadena);
	if(encaja.find()&&!encaja.group(1).isEmpty())
	{
		sust=encaja.group(1);
	}
	return sust;
}
public void allactu() throws IOException
{
	// Builds the file list for update reintegration from the section headers in ctrli.lkl. Each
	// "ARCHIVO: " prefix is replaced by the working directory plus a separator, e.g. "ARCHIVO:
	// data/Items.json" becomes "<user.dir>/data/Items.json". It adds to all without clearing it;
	// integrar clears the list before calling.
	FileInputStream f= new FileInputStream(new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl"));
	BufferedReader b = new BufferedReader(new InputStreamReader(f,"utf-8"));
	String cadena;
	while ((cadena = b.readLine())!=null)
	{
		if(cadena.contains("ARCHIVO: "))
		{
			cadena=cadena.replace("ARCHIVO: ",System.getProperty("user.dir")+File.separator);
			all.add(new File(cadena));
		}
	}
	b.close();
}
public void integrar(boolean actual)throws FileNotFoundException,IOException
{
	alltxt.clear();
	// Every _TXT.txt file under the working directory; all of them are deleted at the end of the
	// run.
	addTree(new File(System.getProperty("user.dir")),alltxt,"_TXT.txt");
	all.clear();
	// First pass: the job list is the _TXT files mapped back to .json names, so only extracted
	// files are rewritten, and index l in all pairs with index l in alltxt. Example:
	// ".../Items_TXT.txt" maps to ".../Items.json".
	if(!actual)
	{
		addTree(new File(System.getProperty("user.dir")),all,"_TXT.txt");
		for(int i=0;all.size()>i;i++)
		{
			String tex=all.get(i).toString();
			tex=tex.replace("_TXT.txt",".json");
			all.set(i,new File(tex));
		}
	}
	else
		allactu();
	// lista2 collects each inserted string (translated, with tags restored) in order for ctrle.
	// listaing collects the matching originals in update mode for the rebuilt ctrli.
	ArrayList <String> lista2= new ArrayList<String>();
	ArrayList <String> listaing= new ArrayList<String>();
	FileInputStream f= null,nuevo1=null;
	BufferedReader b = null,nuevo2=null;
	// rem holds the text that replaces the current match, and it keeps its value from one match to
	// the next.
	String cadena,sust,rem="";
	for(int l=0;l<all.size();l++)
	{
		f=new FileInputStream(all.get(l));
		b = new BufferedReader(new InputStreamReader(f,"utf-8"));
		if(!actual)
		{
			nuevo1=new FileInputStream(alltxt.get(l));
			nuevo2=new BufferedReader(new InputStreamReader(nuevo1,"utf-8"));
		}
		else
		{
			String dirr=all.get(l).toString();
			dirr=dirr.replace(".json","_TXT.txt");
			File inter= new File(dirr);
			// In update mode the sibling _TXT file is opened only if it exists. When every string
			// of the file is found in the logs, no _TXT line is read for it.
			if(inter.exists())
			{
				nuevo1=new FileInputStream(inter);
				nuevo2=new BufferedReader(new InputStreamReader(nuevo1,"utf-8"));
			}
		}
		
		
		String archi = all.get(l).getAbsolutePath();
		// ".../Items.json" becomes ".../Items.json2"; the file is deleted first because escribir
		// only appends.
		archi = archi.replace(".json", ".json2");
		File FficheroNuevo = new File(archi);
		FficheroNuevo.delete();
		if(actual)
		{
			// Loads both log sections of this file: ctrle.lkl into ctrletxt and ctrli.lkl into
			// ctrltxt, matched by index.
			actu(all.get(l).toString(),System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrle.lkl");
			actu(all.get(l).toString(),System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl");
		}
		while((cadena = b.readLine())!=null)//INICIO ESTRUCTURA PROCESAMIENTO ARCHIVOS
		{
			if (cadena.length() == 0)
			{
				// Blank lines are copied unchanged so the file keeps its layout.
				escribir(FficheroNuevo,cadena);
				continue;
			}
			//BLOQUE ENCARGADO DE OBTENER LOS TEXTOS DE LOS ARCHIVOS QUE NO SON MAPX ---->INICIO
			if(all.get(l).toString().contains("Armors")||all.get(l).toString().contains("System")||all.get(l).toString().contains("Items")||all.get(l).toString().contains("Weapons")||all.get(l).toString().contains("Skills")||all.get(l).toString().contains("States"))
			{
				if(all.get(l).toString().contains("Armors")||all.get(l).toString().contains("Items")||all.get(l).toString().contains("Weapons")||all.get(l).toString().contains("Skills"))
				{
					Pattern patron = Pattern.compile("\"description\":\"(.+)\",\"(effects|etypeId)\"");
					Matcher encaja = patron.matcher(cadena);
					if(encaja.find()&&!encaja.group(1).isEmpty())
					{
						sust=encaja.group(1);
						 // First-pass rule, repeated below: each match reads the next _TXT line,
						 // restores that line's tags from the original, and the result replaces
						 // the original. Reading must follow extraer's write order exactly; one
						 // extra or missing read shifts every later translation in the file.
						 if(!actual)
				            {
				            	rem=nuevo2.readLine();
				            	rem=restaurar(sust,rem);
				                lista2.add(rem);
				            }
				            else
				            {
				            	// Update rule, repeated below: the translation is reused when the
				            	// original is logged. Example: ctrltxt ["Sword","Shield"] with
				            	// ctrletxt ["Espada","Escudo"] and sust "Shield" gives i=1, rem
				            	// "Escudo", and setting i to size ends the loop. Otherwise the
				            	// next _TXT line is read. Both lists get an entry either way, so
				            	// the rebuilt logs cover every string of the file.
				            	boolean igual=false;
			            		if(ctrletxt.size()!=0)
				            	{
			            			for(int i=0;i<ctrltxt.size();i++)
				            		{
					           			if(ctrltxt.get(i).equals(sust))
					           			{
					           				rem=ctrletxt.get(i);
					           				igual=true;
					           				i=ctrltxt.size();
					           			}
				            		}
				            	}
					            if(!igual)
				            	{
				            		rem=nuevo2.readLine();
				            		rem=restaurar(sust,rem);
				            	}
					            lista2.add(rem);
					            listaing.add(sust);
				            }
							// String.replace swaps every occurrence of the original on the line,
							// not just the description field; the patterns after this one match
							// against the rewritten line.
							cadena = cadena.replace(sust,rem);
					        Pattern patron2 = Pattern.compile("\"name\":\"(.+)\",\"note\"");
					        Matcher encaja2 = patron2.matcher(cadena);
					        if(encaja2.find())
					        {
					        	sust=encaja2.group(1);
					        	if(!actual)
					            {
					            	rem=nuevo2.readLine();
					            	rem=restaurar(sust,rem);
					                lista2.add(rem);
					            }
					            else
					            {
					            	boolean igual=false;
				            		if(ctrletxt.size()!=0)
					            	{
				            			for(int i=0;i<ctrltxt.size();i++)
					            		{
						           			if(ctrltxt.get(i).equals(sust))
						           			{
						           				rem=ctrletxt.get(i);
						           				igual=true;
						           				i=ctrltxt.size();
						           			}
					            		}
					            	}
						            if(!igual)
					            	{
					            		rem=nuevo2.readLine();
					            		rem=restaurar(sust,rem);
					            	}
						            lista2.add(rem);
						            listaing.add(sust);
					            }
								cadena = cadena.replace(sust,rem);
					        }
					        Pattern patron3 = Pattern.compile("\"message1\":\"(.+)\",\"message2\"");
					        Matcher encaja3 = patron3.matcher(cadena);
					        if(encaja3.find()&&!encaja3.group(1).isEmpty())
					        {
					        	sust=encaja3.group(1);
					        	if(!actual)
					            {
					            	rem=nuevo2.readLine();
					            	rem=restaurar(sust,rem);
					                lista2.add(rem);
					            }
					            else
					            {
					            	boolean igual=false;
				            		if(ctrletxt.size()!=0)
					            	{
				            			for(int i=0;i<ctrltxt.size();i++)
					            		{
					           			if(ctrltxt.get(i).equals(sust))
					           			{
					           				rem=ctrletxt.get(i);
					           				igual=true;
					           				i=ctrltxt.size();
					           			}
					            		}
					            	}
						            if(!igual)
					            	{
					            		rem=nuevo2.readLine();
					            		rem=restaurar(sust,rem);
					            	}
						            lista2.add(rem);
						            listaing.add(sust);
					            }
								cadena = cadena.replace(sust,rem);
					        }
					}
				}
				else if(all.get(l).toString().contains("States"))
				{
					// Each message pattern runs on the line as already changed by the previous
					// one.
					Pattern patron_s = Pattern.compile("\"message1\":\"(.+)\",\"message2\"");
		            Matcher encaja_s = patron_s.matcher(cadena);
		            if(encaja_s.find()&&!encaja_s.group(1).isEmpty())
		            {	
		            	sust=encaja_s.group(1);
		            	if(!actual)
		            	{
		            		rem=nuevo2.readLine();
		            		rem=restaurar(sust,rem);
		            		lista2.add(rem);
		            	}
		            	else
		            	{
		            		boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
		            	}
		            	cadena=cadena.replace(sust,rem);
		            }
		            Pattern patron_s2 = Pattern.compile("\"message2\":\"(.+)\",\"message3\"");
		            Matcher encaja_s2 = patron_s2.matcher(cadena);
		            if(encaja_s2.find()&&!encaja_s2.group(1).isEmpty())
		            {	
		            	sust=encaja_s2.group(1);
		            	if(!actual)
		            	{
		            		rem=nuevo2.readLine();
		            		rem=restaurar(sust,rem);
		            		lista2.add(rem);
		            	}
		            	else
		            	{
		            		boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
		            	}
		            	cadena=cadena.replace(sust,rem);
		            }
		            Pattern patron_s3 = Pattern.compile("\"message3\":\"(.+)\",\"message4\"");
		            Matcher encaja_s3 = patron_s3.matcher(cadena);
		            if(encaja_s3.find()&&!encaja_s3.group(1).isEmpty())
		            {	
		            	sust=encaja_s3.group(1);
		            	if(!actual)
		            	{
		            		rem=nuevo2.readLine();
		            		rem=restaurar(sust,rem);
		            		lista2.add(rem);
		            	}
		            	else
		            	{
		            		boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
		            	}
		            	cadena=cadena.replace(sust,rem);
		            }
		            Pattern patron_s4 = Pattern.compile("\"message4\":\"(.+)\",\"minTurns\"");
		            Matcher encaja_s4 = patron_s4.matcher(cadena);
		            if(encaja_s4.find()&&!encaja_s4.group(1).isEmpty())
		            {
		            	sust=encaja_s4.group(1);
		            	if(!actual)
		            	{
		            		rem=nuevo2.readLine();
		            		rem=restaurar(sust,rem);
		            		lista2.add(rem);
		            	}
		            	else
		            	{
		            		boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
		            	}
		            	cadena=cadena.replace(sust,rem);
		            }
				}
				else
				{
					Pattern patron = Pattern.compile("\"commands\":\\[([/w/d[^]]]+)\\]");
					Matcher encaja = patron.matcher(cadena);
					if(encaja.find())
					{
						// cade gathers the substitutions inside the array text, which then
						// replaces the original array contents on the line.
						String cade=encaja.group(1);
						Pattern  mini_patron = Pattern.compile("\"([/w/d[^\",]]+)\"");
						Matcher mini_encaja = mini_patron.matcher(encaja.group(1));
						while(mini_encaja.find())
						{
			            	sust=mini_encaja.group(1);
			            	if(!actual)
				            {
				            	rem=nuevo2.readLine();
				            	rem=restaurar(sust,rem);
				            	lista2.add(rem);
				            }
				            else
				            {
				            	boolean igual=false;
			            		if(ctrletxt.size()!=0)
				            	{
			            			for(int i=0;i<ctrltxt.size();i++)
				            		{
					           			if(ctrltxt.get(i).equals(sust))
					           			{
					           				rem=ctrletxt.get(i);
					           				igual=true;
					           				i=ctrltxt.size();
					           			}
				            		}
				            	}
					            if(!igual)
				            	{
				            		rem=nuevo2.readLine();
				            		rem=restaurar(sust,rem);
				            	}
					            lista2.add(rem);
					            listaing.add(sust);
				            }
					        cade=cade.replace(sust,rem);
						}
						// group(1) is still the unmodified array text from the match, so it
						// locates the original contents to swap.
						cadena=cadena.replace(encaja.group(1),cade);
					}
				}
			}
			//FIN BLOQUE ---->ORIENTADO A LOS JSON QUE NO SON MAPX
			else
			{
		        Pattern patron_disp = Pattern.compile(",\"displayName\":\"([/w/d[^\"]]+)\",");
		        Matcher encaja_disp = patron_disp.matcher(cadena);
		        if(encaja_disp.find())
		        {
					sust=encaja_disp.group(1);
					if(!actual)
			            {
			            	rem=nuevo2.readLine();
			            	rem=restaurar(sust,rem);
			                lista2.add(rem);
			            }
			            else
			            {
			            	boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
			            }
				       // The replacement is anchored on the displayName key, so other copies of
				       // the same text on the line stay unchanged.
				       cadena=cadena.replace(",\"displayName\":\""+sust,",\"displayName\":\""+rem);//PROCEDIMIENTO IMPORTANTE LINEA
		        }
		        Pattern patron_401 = Pattern.compile("\\{\"code\":401,\"indent\":[0-9]{1,3},\"parameters\":\\[\"([/w/d[^}]]+)\"\\]\\}");
				Matcher encaja_401 = patron_401.matcher(cadena);
				while(encaja_401.find())
				{
			        sust=encaja_401.group(1);
			        if(!actual)
			            {
			            	rem=nuevo2.readLine();
			            	rem=restaurar(sust,rem);
			                lista2.add(rem);
			            }
			            else
			            {
			            	boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
			            }
			        // Anchored on the parameters opening so the replacement targets the 401 text.
			        // The matcher keeps scanning the line as it was when the matcher was created.
			        cadena=cadena.replace("\"parameters\":[\""+sust,"\"parameters\":[\""+rem);
				}
				 Pattern patron_102 = Pattern.compile("\\{\"code\":102,\"indent\":[0-9]{1,3},\"parameters\":\\[(\\[\"[/w/d[^]]]+\"\\]),[-]{0,1}[0-9],[-]{0,1}[0-9],[-]{0,1}[0-9],[-]{0,1}[0-9]\\]\\}");
				 Matcher encaja_102 = patron_102.matcher(cadena);
				 while(encaja_102.find())
				 {
					String cade=encaja_102.group(1);
					// cade2 keeps the original array text so it can still be found after cade has
					// been changed.
					String cade2=cade;
					Pattern  mini_patron = Pattern.compile("\"([/w/d[^\"]]+)\"");
					Matcher mini_encaja = mini_patron.matcher(cade);
					// j is the position of the current item in the list, counting from 0.
					int j=0;
					while(mini_encaja.find())
					{
						if(!actual)
			            {
			            	rem=nuevo2.readLine();
			            	rem=restaurar(mini_encaja.group(1),rem);
			                lista2.add(rem);
			            }
			            else
			            {
			            	boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(mini_encaja.group(1)))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(mini_encaja.group(1),rem);
			            	}
				            lista2.add(rem);
				            listaing.add(mini_encaja.group(1));
			            }
				        cade=cade.replace(mini_encaja.group(1),rem);
				        // Any [j,"item"]} segment elsewhere on the line, with j being this item's
				        // position, also gets the new text, e.g. [0,"Yes"]} becomes [0,"Sí"]}.
				        cadena=cadena.replace("["+j+",\""+mini_encaja.group(1)+"\"]}","["+j+",\""+rem+"\"]}");
				        j++;
					}
					cadena=cadena.replace(cade2,cade);
				 }
				Pattern patron_355 = Pattern.compile("\\{\"code\":355,\"indent\":[0-9]{1,2},\"parameters\":\\[\"\\$gameVariables.setValue\\(21, \\\\\"(([A-Za-z]{2},[A-Za-z]{2},[A-Za-z]{2}\\.)|([A-Za-z]{6}[#]{0,1}[>|<]{0,1}\\.)){0,1}([/w/d[^}]]+)\\\\\"\\);\"\\]\\}");
                Matcher encaja_355 = patron_355.matcher(cadena);
                while(encaja_355.find())
                {
                	sust=encaja_355.group(4);
                	if(!actual)
			            {
			            	rem=nuevo2.readLine();
			            	rem=restaurar(sust,rem);
			                lista2.add(rem);
			            }
			            else
			            {
			            	boolean igual=false;
		            		if(ctrletxt.size()!=0)
			            	{
		            			for(int i=0;i<ctrltxt.size();i++)
			            		{
				           			if(ctrltxt.get(i).equals(sust))
				           			{
				           				rem=ctrletxt.get(i);
				           				igual=true;
				           				i=ctrltxt.size();
				           			}
			            		}
			            	}
				            if(!igual)
			            	{
			            		rem=nuevo2.readLine();
			            		rem=restaurar(sust,rem);
			            	}
				            lista2.add(rem);
				            listaing.add(sust);
			            }
                	// group(1) is null when the optional prefix is absent, so "" is used in its
                	// place. The prefix is kept and only the text after it is replaced.
                	cadena=cadena.replace("\"parameters\":[\"$gameVariables.setValue(21, \\\""+(encaja_355.group(1)==null?"":encaja_355.group(1))+sust,"\"parameters\":[\"$gameVariables.setValue(21, \\\""+(encaja_355.group(1)==null?"":encaja_355.group(1))+rem);
                }//SUSTITUYE EL VALOR EN LA POSICION INDICADA
			}
			//PATRONES MAPX FIN
			escribir(FficheroNuevo,cadena);
		}
		// A first pass appends the translations to ctrle.lkl, entry for entry with the ctrli.lkl
		// section that extraer wrote. An update pass writes .lkl2 files that later replace both
		// logs.
		if(!actual)
		{
			if(lista2.size()!=0)
				control("ctrle.lkl",lista2,all.get(l).toString());
		}
        else
        {
        	if(lista2.size()!=0)
        		control("ctrle.lkl2",lista2,all.get(l).toString());
        	if(listaing.size()!=0)
        		control("ctrli.lkl2",listaing,all.get(l).toString());
        }
        // Per-file lists are reset before the next file.
        ctrltxt.clear();
        ctrletxt.clear();
        lista2.clear();
        listaing.clear();
		String dirr=all.get(l).toString();
		dirr=dirr.replace(".json","_TXT.txt");
		File inter=new File(dirr);
		// The _TXT reader is closed only when the sibling file exists.
		if(inter.exists())
		{
			nuevo2.close();
		}
		b.close();
	}
	// Once every file is processed, each original .json is deleted and its .json2 is renamed onto
	// its path.
	for(int i=0;i<all.size();i++)
	{
		all.get(i).delete();
		File ren = new File(all.get(i).toString()+"2");
		ren.renameTo(all.get(i));
	}
	// Update pass: each old log is deleted and its .lkl2 is renamed in its place, so the logs hold
	// exactly the sections written in this run.
	if(actual)
	{
		File ren2=new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrle.lkl");
		ren2.delete();
		ren2 = new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrle.lkl2");
		ren2.renameTo(new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrle.lkl"));
		ren2=new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl");
		ren2.delete();
		ren2 = new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl2");
		ren2.renameTo(new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl"));
	}
	// The _TXT files collected at the start are removed, so the next extraction starts from empty
	// files.
	for(int i=0;i<alltxt.size();i++)
	{
		alltxt.get(i).delete();
	}
	c.dispose();
	nota.setForeground(Color.GREEN);
	nota.setText("PROCESO DE REINTEGRACION TERMINADO");
}
public void control(String nom,ArrayList <String> cadena,String archivo) throws IOException
{
	// Appends one section to Configuracion/nom: a header "ARCHIVO: " plus the path relative to the
	// working directory, one line per string, then "**path**". Example: user.dir "/g" and archivo
	// "/g/data/Items.json" give num 2 and substring(3) "data/Items.json". archivo is expected to
	// start with the working directory and one separator.
	File carpeta = new File(System.getProperty("user.dir")+File.separator+"Configuracion");
	// mkdirs creates the folder when it is missing and does nothing when it exists.
	carpeta.mkdirs();
	File cont = new File(carpeta.getAbsolutePath()+File.separator+nom);
	int num=System.getProperty("user.dir").length();
	String cad=archivo.substring(num+1);
	escribir(cont,"ARCHIVO: "+cad);
	
	for(String e:cadena)
		escribir(cont,e);
	// escribir adds its own CRLF, so the extra one leaves a blank line between sections.
	escribir(cont,"**"+cad+"**\r\n");
}
public void actu(String archivo,String lkl)
{
	try{
	// Copies the strings of archivo's section in log lkl into ctrltxt when lkl is the ctrli.lkl
	// path, and into ctrletxt for any other log. Collection starts after the matching header and
	// stops at the first "**path**" line, so only the first section for the file is read. Any
	// exception, such as a missing log, is swallowed and leaves the lists as they are.
	int num=System.getProperty("user.dir").length();
	String cad=archivo.substring(num+1),cadena;
	boolean activo=false,terminar=false;
	FileInputStream f= new FileInputStream(new File(lkl));
	BufferedReader b = new BufferedReader(new InputStreamReader(f,"utf-8"));
	while ((cadena = b.readLine())!=null&&!terminar)
	{
		if(cadena.equals("ARCHIVO: "+cad))
			activo=true;
		else if(cadena.equals("**"+cad+"**"))
		{
			activo=false;
			terminar=true;
		}
		if(activo&&!cadena.equals("ARCHIVO: "+cad))
		{
			if(lkl.equals(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrli.lkl"))
				ctrltxt.add(cadena);
			else
				ctrletxt.add(cadena);
		}
	}
	b.close();
	}catch(Exception e){}
		
}
public void run()
{
	try{
		// join blocks until the hiloC thread has ended; only then does the selected job run.
		hiloC.join();
		if(control==1)
			extraer(false);
		else if (control==2)
		{
			integrar(false);
		}
		else if(control==3)
			extraer(true);
		else if(control==4)
			integrar(true);		
	}
	catch(Exception e)
	{
		// Any exception from a job closes c and shows the failure message in red.
		e.printStackTrace();
		c.dispose();
		nota.setForeground(Color.RED);
		nota.setText("Error - PROCESO FALLIDO");
	}
	// A Thread object can be started only once, so new ones are created for the next button press;
	// this runs after success and after failure alike.
	hilo=new Thread(this);
	hiloC=new Thread(c);
}
private void escribir(File Ffichero,String SCadena) throws IOException
{
	try
	{
		// Appends one line plus CRLF in UTF-8, opening and closing the file on each call, so files
		// keep growing across calls until deleted. On error the message is printed and the
		// exception is rethrown so the running job fails.
		if (!Ffichero.exists())
			Ffichero.createNewFile();
		BufferedWriter Fescribe = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Ffichero, true), "utf-8"));
		Fescribe.write(SCadena+"\r\n");
		Fescribe.close();	
	}
	catch (Exception ex)
   	{
 	System.out.println(ex.getMessage());
 	throw ex;
   	}
}
}
