/*
 * Creates the game canvas with this application as its owner and starts its game at construction,
 * shows it on each startApp, and on destroy drops it and signals termination.
 */
package rz2.mobilegames.LostTommy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LostTommyCanvas;

public class TommyMidlet extends MIDlet {
    private LostTommyCanvas screen;
   

    public TommyMidlet() {
        screen = new LostTommyCanvas(this);
    	
       
        screen.startGame();

    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    }

 
    public void pauseApp() {
    }

   
    public void destroyApp(boolean unconditional) {

        screen = null;
        notifyDestroyed();
    }
}
