/*
 * Draws an image with a one-pixel diagonal jitter that repeats in a cycle, driven by a phase
 * counter that moves up and down between calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WobbleEffect
{
    public byte phase;
    public boolean expanding;

    public WobbleEffect()
    {
        this.phase = 0;
        this.expanding = true;
    }

    /**
     * Each call shifts only that frame's position, never the stored coordinates. Phase climbs from
     * -4 to 6, then falls back to -4. Anchor 20 is TOP | LEFT.
     */
    public final void drawWobble(Graphics g, int x, int y, Image img)
    {
        if(this.expanding)
        {
            if(this.phase < 3)
            {
                x--;
                y++;
            }
            this.phase++;
            if(this.phase > 5)
            {
                this.expanding = false;
            }
        }
        else
        {
            if(this.phase > 0)
            {
                x++;
                y--;
            }
            this.phase--;
            if(this.phase < -3)
            {
                this.expanding = true;
            }
        }
        g.drawImage(img, x, y, 20);
    }
}
