/*
 * Each startApp shows the one Game canvas and builds it only the first time, so resuming keeps
 * play going.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the Game canvas.
 */
public final class GameMidlet extends MIDlet
{
	protected void startApp() {
		Display.getDisplay(this).setCurrent(Game.instance != null ? Game.instance : new Game());
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
	}
}
