/*
 * Scans the .rpy files under the working directory, checks each quoted line against the commented
 * or old source line before it, and writes corrected copies plus a report of suspect line numbers.
 * Clicking the button starts two threads: one shows the Carga loading frame, and the other waits
 * for it with join and then runs extraer. extraer streams each file line by line. rescate_var,
 * rescate_form and the escape counters record what a source line holds, and cambio_var,
 * cambio_format and rescate_diagon restore or check that on the next quoted line. Flagged line
 * numbers build up in the shared line list until error_ca writes them to ERRORES_DETECTADOS.txt,
 * and renem then puts the rewritten copy in place of the original.
 */
package paquete;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Caza_Bugs3 extends JPanel implements ActionListener, Runnable{
	
        private JButton boton1;
        private JLabel men;
        private JLabel men2;
        private JLabel nota;
	private Thread hilo;
        private Thread hiloC;
        private Carga c;
        /**
         * Line numbers flagged in the file being scanned; error_ca empties it after writing them.
         */
        ArrayList<Integer> line = new ArrayList<>();
        /**
         * Bracket tokens taken from the last source line, in order, waiting to be put back into
         * the next quoted line.
         */
        ArrayList<String> corchetes=new ArrayList<>();
        /**
         * Brace tokens from the last source line, used the same way as corchetes.
         */
        ArrayList<String> corchetes_f=new ArrayList<>();
        ArrayList<File> all=new ArrayList<>();
	
	public Caza_Bugs3() {
	    // With a null layout every component needs the explicit bounds set below.
	    setLayout(null);
	    men= new JLabel("Oprime el boton para comenzar a buscar errores");
	    men.setBounds(150, 40, 300, 30);
	    men2= new JLabel("NOTA: Este proceso puede llevar varios segundos");
	    men2.setBounds(150, 60, 300, 30);
	    add(men);
	    add(men2);
            nota=new JLabel();
            nota.setBounds(250, 90, 150, 30);
            nota.setForeground(Color.red);
            add(nota);
            boton1=new JButton("Buscar Errores");
            boton1.setBounds(230, 130, 150, 30);
            add(boton1);
            // One Carga frame is shared by every run; only the Thread objects around it are
            // replaced.
            c=new Carga();
	    hilo= new Thread(this);
            hiloC= new Thread(c);
            boton1.addActionListener(this);
	}

        @Override
	public void run(){
            try {
                // Waits until the loading frame's run has finished building and showing it before
                // the files are scanned.
                hiloC.join();
                extraer();
            } catch (Exception ex) {
                ex.printStackTrace();
                c.dispose();
                nota.setForeground(Color.RED);
                nota.setText("Error - PROCESO FALLIDO");
            }
            // A finished Thread cannot be started again, so fresh ones are made here to let the
            // button work for the next run.
            hilo= new Thread(this);
            hiloC= new Thread(c);
        }
        @Override
	public void actionPerformed(ActionEvent e){
	    if(e.getSource() == boton1)
                try{
                    mensaje();
                    // If the previous threads have not been replaced yet, start throws
                    // IllegalThreadStateException, which the catch below prints.
                    hiloC.start();   
                    hilo.start();
                    }catch(Exception e1){
                   e1.printStackTrace();}
                }
        public void renem(File arch, File nuevoo){
            // Both base names are cut using the original path's length, so for "a.rpy" and
            // "a.rpy2" each becomes "a". The original is then renamed to "a.ero" and the copy to
            // "a.rpy".
            String dire=arch.toString();
            String nom1=dire.substring(0, dire.length()-4);
            String direx=nuevoo.toString();
            String nom2=direx.substring(0, dire.length()-4);
            File ren = new File(nom1+".ero");   
            arch.renameTo(ren);
            ren = new File(nom2+".rpy");   
            nuevoo.renameTo(ren);
            
        }
        public void mensaje(){
        nota.setForeground(Color.RED);
        nota.setText("Trabajando... Espere..." );
        }
    
    /**
     * Depth-first walk over the tree: listFiles returns null for plain files, which ends the
     * recursion. Every entry whose path ends with tipo is appended to all.
     */
    static void addTree(File file, ArrayList<File> all, String tipo){
        File[] children=file.listFiles();
        if (children != null) {
            for (File child : children) {
                if(child.toString().endsWith(tipo)){
                    all.add(child);
                }

                addTree(child,all,tipo);
            }
        }    
    }
    public void error_ca(String archivo) throws IOException{
        // The relative name resolves against the working directory, and escribir appends, so
        // reports from earlier runs stay in the file.
        File F_ficheroNuevo = new File("ERRORES_DETECTADOS.txt");
        escribir(F_ficheroNuevo,archivo);
        escribir(F_ficheroNuevo,"NO. LINEA: ");
        for(int i=0; i<line.size();i++){
            escribir(F_ficheroNuevo,line.get(i).toString());
        }
        // Cleared so the next file's report holds only its own line numbers.
        line.clear();
    }
     public void rescate_var(String cadena){
            Pattern patron = Pattern.compile("(\\[[/w/d[^]]]+\\])");
            Matcher encaja = patron.matcher(cadena);
             while (encaja.find()){
                 corchetes.add(encaja.group());
             }
     }
     public void rescate_form(String cadena){
            Pattern patron = Pattern.compile("(\\{[/w/d[^}]]*\\})");
            Matcher encaja = patron.matcher(cadena);
             while (encaja.find()){
                 corchetes_f.add(encaja.group());
             }
     }
     /**
      * Counts the matches of the pattern cosa and flags linea when that count differs from ns. For
      * example, a source line with two "\n" gives ns=2, so a translation with one is flagged.
      */
     public void rescate_diagon(String cadena, int linea, int ns, String cosa){
            Pattern patron = Pattern.compile(cosa);
            Matcher encaja = patron.matcher(cadena);
            int n=0;
             while (encaja.find()){
                 n++;
             }
            if(ns!=n){
                line.add(linea);
            }
     }
     public String cambio_var(String cadena, int linea){
                // Opening and closing brackets are counted separately. The saved tokens are put
                // back only when the two counts match each other and the number of tokens saved
                // from the source line.
                int c_a=0;
                int c_c=0;
                for(int i=0; i<cadena.length(); i++){
                    if(cadena.charAt(i)=='['){
                        c_a++;
                    }
                    else if(cadena.charAt(i)==']'){
                        c_c++;
                    }
                }
                if(c_a == c_c && c_a == corchetes.size()){
                    Pattern patron = Pattern.compile("(\\[[/w/d[^]]]+\\])");
                    Matcher encaja2 = patron.matcher(cadena);
                    int n=0;
                    while (encaja2.find()){
                    // Each match, taken in order, is replaced by the saved token at the same
                    // index. For example, "[nombre]" becomes the source's "[name]". String.replace
                    // changes every occurrence of that text, not only the match.
                    cadena=cadena.replace(encaja2.group(),corchetes.get(n));
                    n++;
                    }
                }
                else{
                    line.add(linea);
                }
                // Cleared whether or not the line passed, so the tokens apply to one quoted line
                // only.
                corchetes.clear();
                return cadena;            
     }
     /**
      * Same procedure as cambio_var, applied to braces and corchetes_f.
      */
     public String cambio_format(String cadena, int linea){
                int c_a=0;
                int c_c=0;
                for(int i=0; i<cadena.length(); i++){
                    if(cadena.charAt(i)=='{'){
                        c_a++;
                    }
                    else if(cadena.charAt(i)=='}'){
                        c_c++;
                    }
                }
                if(c_a == c_c && c_a == corchetes_f.size()){
                    Pattern patron = Pattern.compile("(\\{[/w/d[^}]]*\\})");
                    Matcher encaja2 = patron.matcher(cadena);
                    int n=0;
                    while (encaja2.find()){
                    cadena=cadena.replace(encaja2.group(),corchetes_f.get(n));
                    n++;
                    }
                }
                else{
                    line.add(linea);
                }
                corchetes_f.clear();
                return cadena;   
     }
    
    // Commented source lines ("# ...") and " old \"" lines collect tokens and escape counts;
    // the next translated line gets them restored and checked.
    public void extraer() throws Exception{
        // Compiled .rpyc files are deleted before the scan; ".rpyc" does not end with ".rpy", so
        // the later search does not pick them up.
        ArrayList<File> allc=new ArrayList<>();
        addTree(new File(System.getProperty("user.dir")), allc,".rpyc");
        if(allc.size()!=0){
            for(File e: allc){
                e.delete();
            }
        }
        allc.clear();
        all.clear();
        line.clear();
        corchetes.clear();
        corchetes_f.clear();
        addTree(new File(System.getProperty("user.dir")), all,".rpy");
        FileInputStream f=null;
        BufferedReader b=null;
        String cadena;
        int linea, ncn, nc, ns;
        File newfitch;
        // These counters are reset only when a quoted line uses them, so counts from several
        // source lines add up until then.
        ns=0;
        nc=0;
        ncn=0;
       for(int l=0; l<all.size(); l++){
            f = new FileInputStream(all.get(l));
            b = new BufferedReader(new InputStreamReader (f,"utf-8"));
            // The copy is written beside the source as "name.rpy2". Deleting it first matters
            // because escribir only appends, and a leftover copy would otherwise keep old lines.
            newfitch=new File(all.get(l).getAbsolutePath()+"2");
            newfitch.delete();
            linea=0;
            String archivo=all.get(l).getAbsolutePath();
            // Swaps the working-directory prefix for a label, so the report shows the path
            // relative to it.
            archivo=archivo.replace(System.getProperty("user.dir"), "ARCHIVO: ");
            while((cadena=b.readLine())!=null){
                linea++;
                if(cadena.length()!=0){
                    Pattern patron = Pattern.compile("^(\\s+#\\s+)");
                    Matcher encaja = patron.matcher(cadena);
                    // Lines not recognised as a source line are either quoted lines to repair and
                    // check, or other lines that are copied unchanged.
                    if(!encaja.find() && !cadena.contains(" old \"")){
                        if(cadena.contains("\"")){
                            if(corchetes.size()!=0){
                                cadena=cambio_var(cadena, linea);
                            }
                            if(corchetes_f.size()!=0){
                                cadena=cambio_format(cadena, linea);

                            }
                            if(nc>0){
                                // The escaped-quote check runs before the "\ n" repair below,
                                // which does not change those sequences.
                                rescate_diagon(cadena, linea, nc, "\\\\\"");
                                nc=0;
                            }
                            if(cadena.contains("\\ n")){
                                // Turns a backslash, space, n sequence into "\n" before the
                                // newline count, so a repaired break counts as correct.
                                cadena=cadena.replace("\\ n", "\\n");
                            }
                            if(ns>0){
                                rescate_diagon(cadena, linea, ns, "\\\\n");
                                ns=0;

                            }
                            if(ncn>0){
                                // Compares the total number of quote characters only when the
                                // source line had an empty pair or a quoted space.
                                rescate_diagon(cadena, linea, ncn, "\"");
                                ncn=0;

                            }
                            escribir(newfitch,cadena);
                        }
                        else{
                            escribir(newfitch,cadena);
                        }
                        
                    }
                    else{
                        // Source lines are copied unchanged; only their tokens and escape counts
                        // are recorded for the next quoted line.
                        if(cadena.contains("[")){
                            rescate_var(cadena);
                        }
                        if(cadena.contains("{")){
                            rescate_form(cadena);
                        }
                        if(cadena.contains("\\\"")){
                            Pattern patronn = Pattern.compile("\\\\\"");
                            Matcher encajan = patronn.matcher(cadena);
                                while (encajan.find()){
                                    nc++;
                                }
                        }
                        if(cadena.contains("\\n")){
                            Pattern patronn = Pattern.compile("\\\\n");
                            Matcher encajan = patronn.matcher(cadena);
                                while (encajan.find()){
                                    ns++;                                
                                }
                        }
                        if(cadena.contains("\"\"") || cadena.contains("\" \"")){
                            Pattern patronn = Pattern.compile("\"");
                            Matcher encajan = patronn.matcher(cadena);
                                while (encajan.find()){
                                    ncn++;                                
                                }
                        }
                    escribir(newfitch,cadena);
                    }
                }
                else{
                    escribir(newfitch,cadena);
                }     
            }      
            if(line.size()!=0){
                error_ca(archivo);
            }
            b.close();
            // The reader is closed before the rename, and the copy then takes over the original
            // .rpy name.
            renem(all.get(l), newfitch);
    }
    
    for(int i=0; i<all.size(); i++){
        String dat=all.get(i).toString();
        // Entries in all still hold the .rpy paths, so swapping the suffix gives the backup names
        // renem created, which are deleted here.
        dat=dat.replace(".rpy", ".ero");
        File ren = new File(dat);
        ren.delete();
    }
    c.dispose();
    nota.setForeground(Color.GREEN);
    nota.setText("Proceso terminado");
    JOptionPane.showMessageDialog(this, "PROCESO TERMINADO\n"
            + "REVISA \"ERRORES_DETECTADOS.TXT\"\nPOR LAS LINEAS QUE AUN TIENEN ERRORES");
    }
    private void escribir(File Ffichero, String SCadena) throws IOException{ 
        try{
        if(!Ffichero.exists()){
        Ffichero.createNewFile();
        }
        // Opens the file in append mode for each call and closes it after writing one line ending
        // in CRLF.
        BufferedWriter Fescribe = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Ffichero,true),"utf-8"));
            Fescribe.write(SCadena+"\r\n");
            Fescribe.close();
        } catch (Exception ex){
        System.out.println(ex.getMessage());
        // The message is printed, then the exception is rethrown so extraer's caller, run, shows
        // the failure.
        throw ex;
        }
        } 
    

    
}
