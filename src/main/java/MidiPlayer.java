/*
 * Plays one MIDI track at a time through the MIDP media API. play ends any current track via stop,
 * builds a player from the stream openTrack returns, loops tracks 0 and 3 forever and plays others
 * once, sets volume from the canvas, then starts it. The player field and stopped flag carry state
 * between calls.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
  
  public Player player;
  /**
   * Starts true, so the first play call skips stop.
   */
  public boolean stopped = true;
  public PuzzleCanvas canvas;
  
  public MidiPlayer(PuzzleCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  // Called once by the canvas while the menu loads; like GameCanvas.playStartup it opens the
  // menu and timer tracks and drops the streams.
  public final void init()
  {
    openTrack(0);
    openTrack(3);
  }
  
  public final void play(byte track)
  {
    if (!stopped) stop();
    try
    {
      stopped = false;
      try
      {
        // Cleared first so a failing createPlayer leaves null rather than the previous, already
        // closed player.
        this.player = null;
        this.player = Manager.createPlayer(openTrack(track), "audio/midi");
        // menu and timer music loop forever, other tracks play once
        if ((track == 0) || (track == 3))
        {
          this.player.setLoopCount(-1);
        }
        else
        {
          this.player.setLoopCount(1);
        }
        this.player.realize();
        this.player.prefetch();
        VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
        // Level is soundChoice times 33, so a choice of 3 gives 99 and 0 gives silence.
        vc.setLevel(canvas.soundChoice * 33);
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
      this.player.start(); 
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  
  public final InputStream openTrack(int track)
  {
    InputStream is = null;
    try
    {
      // Track numbers other than 0, 3 and 4 match no case and return null.
      switch (track)
      {
        case 0:
          is = getClass().getResourceAsStream("/menu.mid");
          break;

        case 4:
          is = getClass().getResourceAsStream("/win.mid");
          break;

        case 3:
          is = getClass().getResourceAsStream("/timer.mid");
          break;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return is;
  }
  
  public final void stop()
  {
    try
    {
      if (player != null)
      {
        // A closed player is left as is; stopped still becomes true below even if stopping throws.
        if (player.getState() != Player.CLOSED)
        {
          player.stop();
          player.deallocate();
          player.close();
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    stopped = true;
  }  
  
}
