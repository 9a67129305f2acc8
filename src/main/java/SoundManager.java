/*
 * Loads sound resources into Mobile Media API players held in fields, one field per sound slot,
 * and plays them at a volume set by the canvas's sound choice. A resource is opened as a stream
 * and given a MIME type from its file extension. It is then realized into a player whose loop
 * count depends on the slot: slots 0 and 3 loop without end, and the others play once. playTrack
 * stops every player before starting one. stopAll closes and drops the menu player, so playing
 * slot 0 again reloads it from its resource.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    public PuzzleCanvas settings;
    public boolean menuStarted;
    /**
     * Holds the stream of the most recent load and is shared by all slots; each load replaces it,
     * and stopAll clears it.
     */
    public InputStream stream = null;
    public Player menuPlayer;
    public Player playerB;
    public Player playerC;
    public Player playerD;
    public Player playerE;

    public SoundManager(PuzzleCanvas gS) { settings = gS; }

    /**
     * Only loads and realizes the menu player without starting it; menuStarted is set after the
     * load, even if the load failed.
     */
    public final synchronized void startMenu() {startMenuMusic((byte)0);menuStarted = true;}

    private synchronized void startMenuMusic(byte target)
    {
        try
        {
            switch (target)
            {
                case 0:loadPlayer("menu.mid", (byte) 0);
                    break;
            }
        } catch (Exception e)
        {
            System.out.println("Exception while loading Sound: " + e);
        }
    }

    public final void playTrack(byte target)
    {
        try
        {
            switch (target)
            {
                case 0:
                    stopAll();
                    // stopAll has just closed and nulled any menu player, so this branch reloads
                    // "menu.mid" each time slot 0 is played.
                    if (menuPlayer == null)
                    {
                        startMenuMusic((byte)0);
                    }
                    VolumeControl volumeControl = (VolumeControl) menuPlayer.getControl("VolumeControl");
                    // VolumeControl levels run from 0 to 100, so a sound choice of 3 gives 99 and
                    // a choice of 0 gives silence.
                    volumeControl.setLevel(33 * settings.soundChoice);
                    menuPlayer.start();
                    break;
                case 1:
                    stopAll();
                    VolumeControl v = (VolumeControl) playerB.getControl("VolumeControl");
                    v.setLevel(33 * settings.soundChoice);
                    playerB.start();
                    break;
            }
        } catch (MediaException e)
        {
            e.printStackTrace();
        }
    }
    public final void stopAll()
    {
        try
        {
            if (menuPlayer != null)
            {
                menuPlayer.stop();
                menuPlayer.close();
                // Only the menu player is closed and dropped, along with its stream, so both can
                // be collected; the other players are just stopped and kept.
                menuPlayer = null;
                stream = null;
                // Asks for a collection so the closed player's resources can be reclaimed before
                // the next load.
                System.gc();
            }
            if (playerB != null)
            {
                playerB.stop();
            }
            if (playerC != null)
            {
                playerC.stop();
            }
            if (playerD != null)
            {
                playerD.stop();
            }
            if (playerE != null)
            {
                playerE.stop();
            }
        } catch (MediaException e)
        {
            e.printStackTrace();
        }
    }
    private void loadPlayer(String file, byte target)
    {
        try
        {
            if (stream != null)
            {
                stream = null;
            }
            // The resource path is looked up relative to this class, which is in the default
            // package, so "menu.mid" resolves from the root of the resources.
            stream = getClass().getResourceAsStream(file);
            String type = getMimeType(file);
            switch (target)
            {
                case 0:
                    menuPlayer = Manager.createPlayer(stream, type);
                    // realize loads and parses the data before playback; the loop count is set
                    // while the player is still unstarted, and -1 repeats it without end.
                    menuPlayer.realize();
                    menuPlayer.setLoopCount(-1);
                    break;
                case 1:
                    playerB = Manager.createPlayer(stream, type);
                    playerB.realize();
                    playerB.setLoopCount(1);
                    break;
                case 2:
                    playerC = Manager.createPlayer(stream, type);
                    playerC.realize();
                    playerC.setLoopCount(1);
                    break;
                case 3:
                    playerD = Manager.createPlayer(stream, type);
                    playerD.realize();
                    playerD.setLoopCount(-1);
                    break;
                case 4:
                    playerE = Manager.createPlayer(stream, type);
                    playerE.realize();
                    playerE.setLoopCount(1);
                    break;
            }
        } catch (Exception exc)
        {
            // A failed load is only printed, so the target field keeps whatever player it held
            // before.
            System.out.println("Exception in SoundManager " + exc.toString());
        }
    }

    /**
     * Matches the extension without its dot, so "menu.mid" gives "audio/midi"; any other ending
     * prints a message and returns null.
     */
    private static String getMimeType(String sound) {
        String type = null;

        if ( sound.endsWith("wav") ) {
            type = "audio/x-wav";
        } else if ( sound.endsWith("jts") ) {
            type = "audio/x-tone-seq";
        } else if (sound.endsWith("mid")) {
            type = "audio/midi";
        } else if ( sound.endsWith("amr") ) {
            type = "audio/amr";
        } else {
            System.out.println("Cannot guess content type from URL: " + sound);
        }
        return type;
    }



}
