import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet that the phone's runtime starts. It holds one of each of the game's objects, which the
 * other classes reach as midlet.<field>, and the strings the About text reads from the descriptor.
 */
public final class MainMidlet extends MIDlet
{
    public PuzzleCanvas canvas;
    public GameMenu menu;
    public GameScreen gameScreen;
    public SaveData scoreStore;

    public String gamename;
    public String version;
    public String developer;
    public String vendor;
    public String ownerWeb;
    public String ownerWap;

    public MainMidlet()
    {
        this.gamename = getAppProperty("MIDlet-Name");
        this.version = getAppProperty("MIDlet-Version");
        this.vendor = getAppProperty("MIDlet-Vendor");
        this.developer = this.vendor;
        this.ownerWeb = getAppProperty("Owner-Web");
        this.ownerWap = getAppProperty("Owner-Wap");
    }

    // Called from the canvas's loading screen: the save data reads into the menu and canvas, so it
    // comes last.
    public final void createObjects()
    {
        this.menu = new GameMenu(this);
        this.gameScreen = new GameScreen(this);
        try
        {
            this.scoreStore = SaveData.getInstance(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void startApp()
    {
        if (this.canvas == null)
        {
            this.canvas = new PuzzleCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }
}
