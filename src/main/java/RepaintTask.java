import java.util.TimerTask;

/*
 * The TimerTask the canvas schedules every 50 ms: each run is one tick of the canvas.
 */
public final class RepaintTask extends TimerTask
{
    public PuzzleCanvas canvas;

    public RepaintTask(PuzzleCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        this.canvas.run();
    }
}
