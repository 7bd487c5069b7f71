/*
 * A Swing window whose first tab copies quoted strings from every .rpy file under the working
 * directory into extracto.txt, and later writes the edited lines back. The other tabs hold
 * separate panels. A click validates the date field, sets control and starts two threads: one runs
 * c, the other waits for it in run() and then calls extraer() or integrar(). Both passes walk the
 * files in the same addTree order and apply the same date rule, so entry N of extracto.txt (and of
 * system_lok when masking) matches the Nth line replaced. Marker files checked when the window
 * opens decide which buttons start enabled.
 */
package paquete;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class E_Dragon extends JFrame implements ActionListener,Runnable{
   private JButton boton1,extraer; /* botones para extraer y reintregar*/ 
   private JPanel contentPane,contentPane2,contentPane3,contentPane4,contentPane5;
   private JCheckBox comi,comi2;
   private JTextField fecha;
   private JLabel men,men2,me3,me4,nota;
   private JTabbedPane pestañas;
   /**
    * hilo runs this object's run() and hiloC runs c. A Thread can be started only once, so both
    * are rebuilt at the end of run().
    */
   private Thread hilo,hiloC;
   /**
    * The value 1 selects extraction and 2 selects reintegration. It is written before the threads
    * start, so run() reads the value already set.
    */
   private int control;
   private Carga c;
   /**
    * Holds the .rpy files found by addTree. Both passes clear and refill it, and its order drives
    * the per-file loops.
    */
   ArrayList<File> all = new ArrayList<File>();
   
   public E_Dragon(){
	   setTitle("<<ALPHA>> 0.5 - By Kestrel");
	   URL rut= E_Dragon.class.getResource("icon.png");
	   Image icon = Toolkit.getDefaultToolkit().getImage(rut);
	   setIconImage (icon);
	   pestañas= new JTabbedPane();
	   /* creamos todo el contenido principal */
	   contentPane= new JPanel();
	   contentPane.setLayout(null);
	   
	   comi= new JCheckBox("Borrar comilla simple (')");
	   comi.setBounds(50, 10, 170, 30);
	   contentPane.add(comi);
	   
	   comi2= new JCheckBox("Cambiar variables? ([mc]=<v1>)");
	   comi2.setBounds(250, 10, 220, 30);
	   contentPane.add(comi2);
	   
	   me3= new JLabel("Fecha de actualizacion (Vacio = Todo el documento):");
	   me3.setBounds(50, 65, 400, 30);
	   contentPane.add(me3);
	   
	   fecha= new JTextField();
	   fecha.setBounds(360,65,100,25);
	   contentPane.add(fecha);
	   
	   me4= new JLabel("(Ej. 2020-04-20)");
	   me4.setBounds(480, 65, 100, 25);
	   contentPane.add(me4);
	   
	   
	   extraer= new JButton("EXTRAER");
	   extraer.setBounds(50,125,100,30);
	   contentPane.add(extraer);
	   
	   
	   men= new JLabel("Guarda los textos en ingles en un archivo .txt");
	   men.setBounds(220, 125, 300, 30);
	   contentPane.add(men);
	   
	   boton1= new JButton("REINTEGRAR");
	   boton1.setBounds(50,200,110,30);
	   contentPane.add(boton1);
	   
	   men2= new JLabel("Reintegra los textos traducidos en sus archivos .rpy");
	   men2.setBounds(220, 200, 300, 30);
	   contentPane.add(men2);
		
		
		
		nota= new JLabel();
		nota.setBounds(200, 260, 300, 30);
		nota.setForeground(Color.red);
		contentPane.add(nota);
		
		c= new Carga();
		hilo = new Thread(this);
		hiloC= new Thread(c);
		control=0;
		
		extraer.addActionListener(this);
		boton1.addActionListener(this);
		
		Even_Ventana ev= new Even_Ventana();
		addWindowListener(ev);
		
		
		pestañas.addTab("ERO-DRAGON", contentPane);
		
		   /* creamos todo el contenido del panel CAZA-BUGS */
		   contentPane2 = new Caza_Bugs3();
		   pestañas.addTab("CAZA-BUGS", contentPane2);
		
		   /* creamos todo el contenido del panel RIPPER */
		   contentPane3 = new Ripper();
		   pestañas.addTab("RIPPER", contentPane3);
		   
		   /* creamos todo el contenido del panel RIPPER MV_8 */
		   contentPane4 = new Ripper_MV8();
		   pestañas.addTab("FIRE-WOLF", contentPane4);
		   
		   /* creamos todo el contenido del panel RUSS */
		   contentPane5 = new Russ();
		   pestañas.addTab("Paja-Rusa", contentPane5);
		   pestañas.addTab("RIPPER UNITY", new Ripper_Unity());
		   pestañas.addTab("RIPPER TIME", new Ripper_Time());
		   
		   getContentPane().add(pestañas);
		   
   }
   
   /**
    * Joins hiloC first, so the pass starts only after c's run() has returned. Any exception
    * disposes c and turns the note red with a failure message.
    */
   public void run() {
 	  try {
 		  hiloC.join();
 		  if(control==1){
 			 extraer();
 	  	  }
 	  	  else if(control==2){
 	  		 integrar();
 	  	  }
 	  }
 	  catch (Exception e){
 		  e.printStackTrace();
 		  c.dispose();
 		  nota.setForeground(Color.RED);
 		  nota.setText("Error - PROCESO FALLIDO");
 	  }
 	  // Fresh Thread objects let the next click call start() again. Until then, a second click
 	  // makes start() throw IllegalThreadStateException, which actionPerformed only prints.
 	  hilo = new Thread(this);
 	  hiloC= new Thread(c);
   }
	
	public void actionPerformed(ActionEvent e){
	
		if(e.getSource()==extraer){
			try{
				    int op;
					String aux = fecha.getText();
					// Accepts years 2000–2099 with a two-digit month and day. The checks below
					// narrow month to 1–12 and day to 1–31: "2020-04-20" passes, "2020-13-01"
					// gives MES NO VALIDO, and "2020-02-31" passes because days are not checked
					// per month.
					Pattern pat = Pattern.compile("^[2][0][0-9][0-9]-([0-1][0-9])-([0-3][0-9])$");
					Matcher enca = pat.matcher(aux);
					if(enca.matches()== true){
						if(Integer.parseInt(enca.group(1))<= 12 && Integer.parseInt(enca.group(1))>0){
							if(Integer.parseInt(enca.group(2))<= 31 && Integer.parseInt(enca.group(2))>0 ){
								control=1;
								hiloC.start();
								hilo.start();
							}else
								nota.setText("Error - DIA NO VALIDO");
						}else
							nota.setText("Error - MES NO VALIDO");
					}else{
						// An empty field means whole files after confirmation. Any other text that
						// fails the pattern only sets an error note.
						if(aux.equals("")){
						op = JOptionPane.showConfirmDialog(this, "Esta accion va a extraer todos los textos en ingles\n "
								+ "sin importar la fecha ¿Seguro?","ADVERTENCIA",JOptionPane.YES_NO_OPTION);
						if (op==JOptionPane.YES_OPTION){
							control=1;
							hiloC.start();
							hilo.start();
						}
					    }else
						    nota.setText("Error - FECHA NO VALIDA");
					}
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		else if(e.getSource()==boton1){
			try{
				String aux = fecha.getText();
				// The same check as for extraction. The date should equal the one used then, so
				// that the same lines qualify and extracto.txt entries line up.
				Pattern pat = Pattern.compile("^[2][0][0-9][0-9]-([0-1][0-9])-([0-3][0-9])$");
				Matcher enca = pat.matcher(aux);
				if(enca.matches()== true){
					if(Integer.parseInt(enca.group(1))<= 12 && Integer.parseInt(enca.group(1))>0){
						if(Integer.parseInt(enca.group(2))<= 31 && Integer.parseInt(enca.group(2))>0){
							control=2;
							hiloC.start();
							hilo.start();
						}else
							nota.setText("Error - DIA NO VALIDO");
					}else
						nota.setText("Error - MES NO VALIDO");
				}else{
					if(aux.equals("")){
					int op = JOptionPane.showConfirmDialog(this, "Esta accion va a reintegrar los textos traducidos\n"
							+ " sin importar la fecha ¿Seguro?","ADVERTENCIA",JOptionPane.YES_NO_OPTION);
					if (op==JOptionPane.YES_OPTION){
						control=2;
						hiloC.start();
						hilo.start();
					}
				   }else
					   nota.setText("Error - FECHA NO VALIDA");
				}
			}catch(Exception e1){
					e1.printStackTrace();
			}
			

		}
	}
	

	private class Even_Ventana extends WindowAdapter{
		
		/**
		 * An existing extracto.txt comes from an extraction not yet reintegrated, so only
		 * REINTEGRAR stays usable; without it, REINTEGRAR is disabled. The other tabs' static
		 * buttons follow the same rule with their own marker files. Any exception is swallowed,
		 * and the buttons stay as they are.
		 */
		public void windowOpened(WindowEvent e){
		   
			try{
				File fla = new File("extracto.txt");
		        if(fla.exists()){
			    	   extraer.setEnabled(false);
			    	   comi.setEnabled(false);
			    	   comi2.setEnabled(false);
			    }
			    else
				    boton1.setEnabled(false);
				
				File fla2 = new File("System");
				if(fla2.exists()){
					Ripper.extraer.setEnabled(false);
					Ripper.comi.setEnabled(false);
				}else
					Ripper.boton1.setEnabled(false);
				
				File fla3 = new File(System.getProperty("user.dir")+File.separator+"Configuracion"+File.separator+"ctrle.lkl");
				if(fla3.exists()==true){
					Ripper_MV8.extraer.setEnabled(false);
					Ripper_MV8.boton1.setEnabled(false);
				}else{
					Ripper_MV8.extraer2.setEnabled(false);
					Ripper_MV8.boton2.setEnabled(false);
				}     
				File fla4 = new File("TEXTOS.txt");
				if(fla4.exists()){
					Russ.extraer.setEnabled(false);
				}else
					Russ.boton1.setEnabled(false);
			}catch(Exception s){
			}
		}
	}
	  

	  /**
	   * A depth-first walk that adds every entry whose path ends with archivo. listFiles returns
	   * null for plain files, which ends the recursion there. endsWith(".rpy") does not match
	   * ".rpyc" names.
	   */
	  static void addTree(File file,ArrayList<File> all,String archivo) {
		
	    File[] children = file.listFiles();
	    if(children!=null){
	       for (File child : children){
	          if(child.toString().endsWith(archivo))
		    	  all.add(child);
		      addTree(child,all,archivo);
	      }
	    }else
	       return;
	  }
	  
	  /**
	   * Replaces each bracket match, then each brace match, with <varN>, numbering on from 0
	   * across both loops. The matcher scans the original text, but replace swaps every copy at
	   * once. So "[mc] and [mc]" becomes "<var0> and <var0>", and the second find only moves i to
	   * 2. desofusvar repeats this count, so the numbers agree.
	   */
	  public String ofusvar(String cadena){
		  /** [variable] -> <varN> **/
		       Pattern patron= Pattern.compile("(\\[[/w/d[^]]]+\\])");
			   Matcher encaja = patron.matcher(cadena);
			   int i=0;
			   while(encaja.find()){
				  cadena=cadena.replace(encaja.group(), "<var"+i+">");
				  i++;
			   }
		  /** {color=#7676ae} -> <varN> **/
			   Pattern patron2= Pattern.compile("(\\{[/w/d[^}]]*\\})");
			   Matcher encaja2 = patron2.matcher(cadena);
			   while(encaja2.find()){
				  cadena=cadena.replace(encaja2.group(), "<var"+i+">");
				  i++;
			   }
		   return cadena;
	  }
	  
	  
	  /**
	   * Scans the original line cadenaor with the same two patterns in the same order, so match N
	   * restores <varN> in the translated cadenaesp. A placeholder the translation dropped is
	   * simply not found.
	   */
	  public String desofusvar(String cadenaor,String cadenaesp){
		  /** <varN> -> [variable] **/
		       Pattern patron= Pattern.compile("(\\[[/w/d[^]]]+\\])");
			   Matcher encaja = patron.matcher(cadenaor);
			   int i=0;
			   while(encaja.find()){
				  cadenaesp=cadenaesp.replace("<var"+i+">",encaja.group());
				  i++;
			   }
		  /** <varN> -> {color=#7676ae} **/
			   Pattern patron2= Pattern.compile("(\\{[/w/d[^}]]*\\})");
			   Matcher encaja2 = patron2.matcher(cadenaor);
			   while(encaja2.find()){
				   cadenaesp=cadenaesp.replace("<var"+i+">",encaja2.group());
				  i++;
			   }
		   return cadenaesp;
	  }
	  
	  /**
	   * Deletes every .rpyc below the working directory, then appends one line per qualifying
	   * string of each .rpy to extracto.txt. With comi2 selected, the unmasked string also goes to
	   * system_lok, so both files hold their entries in the same order.
	   */
	  public void extraer() throws FileNotFoundException,IOException{
		  
		    ArrayList<File> allc = new ArrayList<File>();
		    addTree(new File(System.getProperty("user.dir")),allc,".rpyc");
		    if(allc.size()!=0){
		    	for(File e:allc){
		    		e.delete();
		    	}
		    }
		  
		  
	        String cadena,cade;
			FileInputStream f;        
			BufferedReader b;
			allc.clear();
			all.clear();
			addTree(new File(System.getProperty("user.dir")),all,".rpy");
			File FficheroNuevo = new File(System.getProperty("user.dir")+File.separator+"extracto.txt");
			File Fficherosist=null;
			
			if(comi2.isSelected()){
				Fficherosist = new File(System.getProperty("user.dir")+File.separator+"system_lok");
			}
			// escribir appends, so a leftover extracto.txt is emptied first.
			if(FficheroNuevo.exists()){
				FficheroNuevo.delete();
			    FficheroNuevo.createNewFile();
		    }
			for(int l=0;l<all.size();l++){
                // Reset for each file. Once a non-empty line contains the date text, every later
                // line of that file qualifies, so the date marks a starting point rather than
                // acting as a filter.
                boolean j=false;
				f= new FileInputStream(all.get(l));
				b = new BufferedReader(new InputStreamReader(f,"utf-8"));
					while ((cadena = b.readLine()) != null) {
							if(cadena.length()==0){					
							}else{
								if(cadena.contains(fecha.getText())||fecha.getText().equals(""))
						          j=true;
					              if(j==true)
					                  if((cadena.contains("# ") && cadena.contains("\""))|| cadena.contains(" old \"")){
							             if(cadena.contains("\\\"")){
							            	// Escaped quotes become '' so the quote-based patterns
							            	// don't stop at them. The extracted text turns '' back
							            	// into \".
							            	cadena = cadena.replace("\\\"", "''");
							             }
								         // Two adjacent quoted strings, as in "a" "b", are taken
								         // together as group 1 with the inner quotes. Otherwise
								         // the else branch takes the first quoted string alone.
								         Pattern patron2= Pattern.compile("\"(([/w/d[^\\\"]]*)\"\\s?\"([/w/d[^\"]]*))\"");
										 Matcher encaja2 = patron2.matcher(cadena);

								        if(encaja2.find() ){
									       cade = encaja2.group(1);
									       cade = cade.replace("''", "\\\"");
									       // The first single-quoted span after a space or quote
									       // is replaced by its content, so 'hi' becomes hi.
									       if(comi.isSelected()){
									    	 Pattern patroncom= Pattern.compile("(\\s|\")('([/w/d[^']]*)')");
								    		 Matcher encajacom = patroncom.matcher(cadena);
								    		 if(encajacom.find())
										        cade=cade.replace(encajacom.group(2), encajacom.group(3));
									       }
									      if(comi2.isSelected()){
							           	    escribir(Fficherosist,cade);
							                cade = ofusvar(cade);
								          }
									      escribir(FficheroNuevo,cade);
								          
							            }else{
									       Pattern patron3= Pattern.compile("\"([/w/d[^\"]]*)\"");
									       Matcher encaja3 = patron3.matcher(cadena);
									        if (encaja3.find()) {
									            cade = encaja3.group(1);
									            cade = cade.replace("''", "\\\"");
									            if(comi.isSelected()){
									            	 Pattern patroncom= Pattern.compile("(\\s|\")('([/w/d[^']]*)')");
										    		 Matcher encajacom = patroncom.matcher(cadena);
										    		 if(encajacom.find())
												        cade=cade.replace(encajacom.group(2), encajacom.group(3));
									            }
									            if(comi2.isSelected()){
											    	escribir(Fficherosist,cade);
											        cade = ofusvar(cade);
									            }
									            escribir(FficheroNuevo,cade);
									        }	
									    
								     
							        }
							}
				         }
			}
				b.close();
			}/*Cierra l*/
		    // Closes c's window and reports success in green. After an exception, run() does this
		    // instead.
		    c.dispose();
		    nota.setForeground(Color.GREEN);
		    nota.setText("PROCESO DE EXTRACCION TERMINADO");
	}
	  
	  /**
	   * Rewrites each .rpy into a sibling .rpy2, filling translatable lines with successive lines
	   * of extracto.txt, then swaps the copies in. One entry is consumed per qualifying quoted
	   * line, so the set of files and their contents must match what was extracted.
	   */
	  public void integrar() throws FileNotFoundException,IOException{

		   String cadena;
		   all.clear();
		   
		   addTree(new File(System.getProperty("user.dir")),all,".rpy");
		   FileInputStream f;
		   BufferedReader b;
		   
			// A missing extracto.txt throws FileNotFoundException here, which run() reports as a
			// failure.
			FileInputStream nuevo1= new FileInputStream(System.getProperty("user.dir")+File.separator+"extracto.txt");
			BufferedReader nuevo2 = new BufferedReader(new InputStreamReader(nuevo1,"utf-8"));
		   
		   FileInputStream sist = null;
		   BufferedReader sistb=null;
		   if(new File("system_lok").exists()){
			   sist = new FileInputStream(System.getProperty("user.dir")+File.separator+"system_lok");
			   sistb= new BufferedReader(new InputStreamReader(sist,"utf-8")); 
		   }
		   for(int l=0;l<all.size();l++){
			   boolean j=false;
			   f = new FileInputStream(all.get(l));
			   b= new BufferedReader(new InputStreamReader(f,"utf-8"));
			   
			   String archi= all.get(l).getAbsolutePath();
			   archi= archi.replace(".rpy",".rpy2");
			   File newe= new File(archi);
			   // Removes any earlier copy, because escribir appends.
			   newe.delete();
			   while ((cadena = b.readLine()) != null) {
				if(cadena.length()==0){
					escribir(newe,cadena);
					
				}else{
						if(cadena.contains(fecha.getText()) ||fecha.getText().equals(""))
							j=true;
						if(j==true){
							 Pattern patron= Pattern.compile("^(\\s+#\\s+)");
							 Matcher encaja = patron.matcher(cadena);
							  // Source lines (indented # comments and old entries) are copied
							  // unchanged. Only the other quoted lines take an entry.
							  if(encaja.find() || cadena.contains(" old \"")){
								  escribir(newe,cadena);
								  
							  }else if(cadena.contains("\"")){
							    String rem=nuevo2.readLine();  
							    // Once extracto.txt runs out, the remaining lines are copied
							    // unchanged.
							    if(rem==null){ escribir(newe,cadena); continue; }
							    Pattern patron2= Pattern.compile("\"(([/w/d[^\\\"]]*)\"\\s?\"[/w/d[^\\\"]]*)\"");
							    Matcher encaja2 = patron2.matcher(cadena);
							    if(encaja2.find()){
							    	// system_lok holds the unmasked originals in the same order,
							    	// so its next line restores the placeholders in rem.
							    	if(new File("system_lok").exists())
							    	  rem = desofusvar(sistb.readLine(),rem);
									  cadena = cadena.replace(encaja2.group(1), rem);
							    }
							    else{
							    	 // Same '' substitution as in extraction, so the quote pattern
							    	 // finds the whole string.
							    	 cadena=cadena.replace("\\\"","''");
								     Pattern patron3= Pattern.compile("(\"[/w/d[^\"]]*\")");
								     Matcher encaja3 = patron3.matcher(cadena);
								      if(encaja3.find()){
								    	  String cade=encaja3.group(1);
								    	  if(new File("system_lok").exists())
										    rem=desofusvar(sistb.readLine(),rem);
								    	  if(!cade.equals("\"\""))
									          cadena=cadena.replace(cade, "\""+rem+"\"");
									        else
									          cadena=cadena.replace("\"\"", "\""+rem+"\"");
								      }else{
						   		        cadena=cadena.replace("''", "\\\"");
								     }
							     }
								     escribir(newe,cadena);
							  }else
								 escribir(newe,cadena);
						}else
							escribir(newe,cadena);
				}
				}
				   b.close();
				   }
			nuevo2.close();
			if(new File("system_lok").exists())
				sistb.close();
			
			// Deletes each original and renames its .rpy2 into place. The marker files
			// extracto.txt and system_lok are deleted as well, so extraction is enabled at the
			// next start.
			for(int i=0;i<all.size();i++){
			  all.get(i).delete();
				File ren =new File("extracto.txt");
			  ren.delete(); 
		      ren=new File("system_lok");
			  ren.delete();
			  ren =new File(all.get(i)+"2");
			  ren.renameTo(all.get(i));
		   }
			 c.dispose();
			 nota.setForeground(Color.GREEN);
			 nota.setText("PROCESO DE REINTEGRACION TERMINADO");
	   }
	  
	  
	  
	 
		
	 	/**
	 	 * Opens in append mode for every call and ends the line with CRLF, so callers delete a
	 	 * file first when it must start empty. Errors are printed and rethrown, which ends the
	 	 * running pass.
	 	 */
	 	private void escribir(File Ffichero,String SCadena) throws IOException{
			  try{
		        if(!Ffichero.exists()){
			       Ffichero.createNewFile();
		        }
			   BufferedWriter Fescribe= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Ffichero,true),"utf-8"));
			   Fescribe.write(SCadena+"\r\n");
			   Fescribe.close();
			  }catch(Exception ex){
				System.out.println(ex.getMessage());
				throw ex;
			  }
		
		}
	  
	  /**
	   * A fixed 600x380 window that cannot be resized. Closing it exits the process.
	   */
	  public static void main(String[] args) throws IOException{
		  E_Dragon b=new E_Dragon();
		  b.setUndecorated(false);
		  b.setBounds(300, 250, 600, 380);
		  b.setVisible(true);
		  b.setResizable(false);
		  b.setDefaultCloseOperation(EXIT_ON_CLOSE);
     }
}
