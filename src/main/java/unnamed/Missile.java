/*
 * Moves one projectile in a straight line from a start point toward a center point at 15 pixels
 * per frame, and draws a unit sprite at the center each frame. paint2 does the stepping and
 * drawing and counts the object's age. Nothing here stops it at the center; the getters expose
 * position, center and age.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class Missile
{
    private GameplayScreen stage;
    private Sprite frontSprite;
    private Sprite backSprite;
    private byte frame;
    private byte kind;
    private double posX;
    private double posY;
    private double centerX;
    private double centerY;
    private double targetX;
    private double targetY;
    private int speed = 15;
	private int age = 0;

    public Missile(MainCanvas canvas, GameplayScreen stage, Sprite frontSprite, Sprite backSprite, byte frame, byte kind, double targetX, double targetY, double centerX, double centerY)
    {
        this.stage = stage;
        this.frontSprite = frontSprite;
        this.backSprite = backSprite;
        this.frame = frame;
        this.kind = kind;
        this.targetX = targetX;
        this.targetY = targetY;
        this.centerX = centerX;
        this.centerY = centerY;
        // The start point is targetX and targetY. The center point is the destination.
        this.posX = this.targetX;
        this.posY = this.targetY;
    }

    public final void paint2(Graphics graphics)
    {
        // The unit sprite at index kind + 6 is drawn 10 pixels left of and 15 pixels above the
        // center.
        this.stage.unitSprites[this.kind + 6].setFrame(this.frame);
        ((Layer) this.stage.unitSprites[this.kind + 6]).setPosition(((int) this.centerX) - 10, ((int) this.centerY) - 15);
        this.stage.unitSprites[this.kind + 6].paint(graphics);

        if (!this.stage.gameOver)
        {
            // Step from the start point toward the center at a fixed speed.
            this.posX -= (this.targetX - this.centerX) / Math.sqrt((this.targetX - this.centerX) * (this.targetX - this.centerX) + (this.targetY - this.centerY) * (this.targetY - this.centerY)) * (double)this.speed;
            this.posY -= (this.targetY - this.centerY) / Math.sqrt((this.targetX - this.centerX) * (this.targetX - this.centerX) + (this.targetY - this.centerY) * (this.targetY - this.centerY)) * (double)this.speed;
        }

        // The first half of the way uses the front sprite, the second half the back sprite.
        if (this.posY > this.targetY - (this.targetY - this.centerY) / 2.0D)
        {
            ((Layer) this.frontSprite).setPosition((int) this.posX, (int) this.posY);
            // In that example the switch point is 200 - 75 = 125, so the front sprite shows while
            // posY > 125.
            this.frontSprite.paint(graphics);
        }
        else
        {
            ((Layer) this.backSprite).setPosition((int) this.posX, (int) this.posY);
            this.backSprite.paint(graphics);
        }

		// Age counts every paint2 call, including calls made while the game is over.
		this.age++;
    }

    public final int getPosY()
    {
        return (int)this.posY;
    }

	public final int getCenterY()
	{
		return (int)this.centerY;
	}

	public final int getAge()
	{
		return this.age;
	}
}
