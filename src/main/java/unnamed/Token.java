package unnamed;

/**
 * A queued number value. Thrower.reload takes one at random, and Thrower.draw puts it back when a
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
