/*
 * Builds the high score canvas and shows the splash canvas with the intro on the first start only.
 * It keeps a static handle to the running MIDlet, so other code can reach its high scores and end
 * it through exitApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its first start loads the high score table and shows the splash canvas with the
 * intro.
 */
public class GameMidlet extends MIDlet
{
    /**
     * Set by the first startApp, so calling exitApp before then throws NullPointerException.
     */
    public static GameMidlet instance;
    
    public HighScoreCanvas highScores;
    
    public void startApp()
    {
        // A start after a pause keeps the screens already built.
        if(highScores != null)
            return;
        
        instance = this;
        highScores = new HighScoreCanvas(this);
        
        try
        {
            // A failure while building the splash is only printed, so the display is left as it
            // was.
            Display.getDisplay(this).setCurrent(new SplashCanvas(this,true));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    public static void exitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
