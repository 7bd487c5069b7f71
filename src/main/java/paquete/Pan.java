/*
 * A black panel showing barra.gif, loaded as a resource next to this class, in a centred label.
 */
package paquete;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Pan extends JPanel{
    Pan() {  
        setBackground(Color.black);  
          
        ImageIcon imageIcon = new ImageIcon(Pan.class.getResource("barra.gif"));  
        JLabel progress=new JLabel(imageIcon);  
        add(progress);  
    }  
}
