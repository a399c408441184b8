/*
 * Holds one tally entry: its type, frame, lane and remaining amount, plus a target that
 * Thrower.hit raises and a hit count the result screen raises toward it.
 */
package unnamed;

public final class Mark
{
	byte type;
	byte frame;
	byte remaining;
	private int target;
	private int hits;
	byte lane;
	
	int x;
	int y;
	
	public Mark(byte type,  byte frame, byte remaining,  int x,  int y,byte lane)
	{

		this.type = type;
		this.frame = frame;
		this.remaining = remaining;
		this.lane=lane;
		
		this.target = 0;
		
		this.hits = 0;
	}
	
	public final byte getType()
	{
		return type;
	}
	
	public final byte getFrame()
	{
		return frame;
	}
	
	public final byte getAmount()
	{
		return remaining;
	}
	
	public final int getTarget()
	{
		return target;
	}
	
	public final int getHits()
	{
		return hits;
	}
	
	public final byte getLane()
	{
		return lane;
	}
	
	public final void consume()
	{
		// remaining stops at 0 however often consume is called.
		if(remaining > 0)
		{
			remaining--;
		}
	}
	
	public final void increaseTarget()
	{
		target++;
	}
	
	public final void registerHit()
	{
		// hits never passes target, so calls after the count-up is done change nothing.
		if(hits < target)
		{
			hits++;
		}
	}
	
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}		
}
