/*
 * Holds the settings flags and level state as static fields that every screen shares. It plays
 * MIDI resources through a single Player. Every play call first closes the previous player, so a
 * new track or effect cuts off whatever was sounding. The flags only decide whether a new sound
 * starts, so a sound already playing keeps going until the next call.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The settings flags, the unlocked and selected levels, and the music and effects. Sound n is the
 * MIDI file /resources/n.mid.
 */
public class GameSettings
{
    // All on, as a first run stores them.
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static boolean vibrationOn = true;
    
    public static byte unlockedLevel = 0;
    public static byte selectedLevel = 0;
    
    public static String[] levelNames = {"森林入口","雪球小路","怪物森林"};
    
    // Only one sound plays at a time.
    public static Player player;
    
    /**
     * Plays a track when music is on, looping endlessly for loop 0, else loop times.
     */
    public static void playTrack(int track,int loop)
    {
        // The old sound stops even when music is off, so a track that is refused still silences
        // whatever played before.
        stopSound();
        // playTrack(6,0) passes -1, which is Player's count for endless looping, while
        // playTrack(6,3) plays the track three times.
        if(musicOn)
            playSound(track,loop == 0 ? -1 : loop);
    }
    
    /**
     * Plays an effect once when sound is on.
     */
    public static void playEffect(int effect)
    {
        stopSound();
        if(soundOn)
            playSound(effect,1);
    }
    
    public static void stopSound()
    {
        if(player != null)
        {
            player.close();
            player = null;
        }
    }
    
    /**
     * Any failure, such as a missing resource, ends without sound. Through playTrack or
     * playEffect, a failure before createPlayer returns leaves player null, because stopSound
     * cleared it first.
     */
    public static void playSound(int sound,int loopCount)
    {
        try
        {
            InputStream in = GameSettings.class.getResourceAsStream("/resources/" + sound + ".mid");
            player = Manager.createPlayer(in,"audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        }
        catch(Exception e) {}
    }
}
