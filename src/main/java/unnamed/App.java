package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the game canvas, shows it and runs its thread.
 */
public class App extends MIDlet {

    private static App instance;

    // -1 lets the level timers read the wall clock; any other value pins them to it.
    public long fixedTime = -1;

    private Game game;

    public App() {
        // getInstance returns the MIDlet made last.
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    protected void startApp() {
        // startApp runs again after every pause; the canvas is made and shown only the first time,
        // while startGame runs each time.
        if (game == null) {
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
        }
        game.startGame();
    }

    protected void pauseApp() {
        game.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        game.quit(false);
    }
}
