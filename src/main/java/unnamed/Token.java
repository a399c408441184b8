package unnamed;

/**
 * A queued number value. Thrower.activate takes one at random, and Thrower.paint puts it back when a
 * shot falls off the bottom.
 */
public final class Token
{
	private byte kind;
	
	public Token(byte kind)
	{
		this.kind = kind;
	}
	
	public final byte getKind()
	{
		return kind;
	}
}
