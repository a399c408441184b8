/*
 * Covers the screen in black by growing a bar at the top of each of 20 horizontal bands by one row
 * per drawWipe call, and reports when the bars pass the band height by five.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WipeTransition
{
	private int width;
	private int height;
	
	private int progress;
	private int steps;
	
	public final void reset(boolean approach)
	{
		if(approach)
		{
			progress = height / steps;
		}
		else
		{
			progress = -5;
		}
	}
	
	public WipeTransition(int width, int height, int steps)
	{
		this.width = width;
		this.height = height;
		
		this.steps = 20;
		
		reset(true);
	}
	
	public final boolean drawWipe(Graphics graphics)
	{
		boolean finished = false;
		
		graphics.setColor(0, 0, 0);
		
		int w = width;
		int h = height / steps;
		
		for(int i = 0; i <= steps; i++)
		{
			graphics.fillRect(0, h * i, w, progress);
		}
		
		progress++;
		
		// With a height of 320, bands are 16 rows, so from reset(false) the 26th call returns
		// true.
		if(progress >= h + 5)
		{
			finished = true;
		}

		return finished;
	}
}
