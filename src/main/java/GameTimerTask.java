/*
 * Forwards each timer run to the splash canvas's onTimer, which runs on the Timer's background
 * thread.
 */
import java.util.TimerTask;

/**
 * Each run is one tick of the splash canvas's timer.
 */
public class GameTimerTask extends TimerTask
{
    public SplashCanvas canvas;
    
    public GameTimerTask(SplashCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    public void run()
    {
        canvas.onTimer();
    }
}
