/*
 * Loading window: run on its own thread, it shows a borderless, fixed-size frame holding a Pan
 * panel.
 */
package paquete;

import javax.swing.JFrame;

public class Carga extends JFrame implements Runnable{
	
	@Override
	public void run() {
		Pan pane=new Pan();
		add(pane);
		setBounds(500, 350, 309, 137);
        setUndecorated(true);
        setVisible(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
}
