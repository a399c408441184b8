/*
 * Wraps one MMAPI Player that is loaded from a class-path resource and prefetched at construction.
 * It offers start, rewind-and-restart, stop, close, looping and volume. If loading fails, the
 * player stays null and every method does nothing: start, restart and close return true, stop and
 * setVolume return false, and getState returns -1. Tone-sequence content skips media-time seeks,
 * loop counts and volume.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private Player player;
    private Player activePlayer;
    private InputStream stream;
	private VolumeControl volume;
    private short level = 0;
    private boolean looping = false;

    public SoundPlayer()
    {
        // Every player field stays null, so each call behaves as it does after a failed load.
        new Vector();
    }

    public SoundPlayer(String resource, String contentType)
    {
		if (contentType == "audio/x-tone-seq")
		{
			System.out.println("SoundObj Error !!");
			return;
		}

		try
		{
			this.stream = this.getClass().getResourceAsStream(resource);
			this.player = Manager.createPlayer(this.stream, contentType);
			// Prefetching moves the player to PREFETCHED, so the first start has less work to do.
			this.player.prefetch();
		}
		catch (IOException e)
		{
			System.out.println("Loading Media files failed ! I/O");
		}
		catch (MediaException e)
		{
			System.out.println("Loading Media files failed ! mediaError");
		}

		// After a failed load, both player fields stay null and no volume control is fetched.
		this.activePlayer = this.player;
		if (this.activePlayer != null)
		{
			this.volume = (VolumeControl)((Controllable)this.activePlayer).getControl("javax.microedition.media.control.VolumeControl");
		}
    }

	public final boolean start(int count)
	{
		try
		{
			// State 400 is STARTED. A sound that is already playing, or that failed to load, is left
			// alone, and the method returns true even if start fails.
			if (this.activePlayer != null && this.activePlayer.getState() != 400)
			{
				this.activePlayer.start();
			}
		}
		catch (MediaException e)
		{
			System.out.println("Playing media files failed !" + 1);
		}

		return true;
	}

    public final boolean restart(int count)
    {
		try
		{
			// A sound that is not playing is rewound and started. One that is playing is only
			// rewound, so it continues from the beginning. One that failed to load is left alone.
			if (this.activePlayer != null && this.activePlayer.getState() != 400)
			{
				if (!this.activePlayer.getContentType().equals("audio/x-tone-seq"))
				{
					this.activePlayer.setMediaTime(0L);
				}

				this.activePlayer.start();
			}
			else if (this.activePlayer != null && !this.activePlayer.getContentType().equals("audio/x-tone-seq"))
			{
				this.activePlayer.setMediaTime(0L);
			}
		}
		catch (MediaException e)
		{
			System.out.println("Playing media files failed !" + 1);
		}

		return true;
    }

	public final boolean stop()
	{
		if (this.activePlayer != null)
		{
			try
			{
				this.activePlayer.stop();

				if (this.activePlayer.getContentType().equals("audio/x-tone-seq"))
				{
					return true;
				}

				// Rewinding after the stop makes the next start play from the beginning. Tone
				// sequences return before this rewind.
				this.activePlayer.setMediaTime(0L);
			}
			catch (MediaException e)
			{
				System.out.println("Stopping media files failed !");
			}

			return true;
		}
		else
		{
			return false;
		}
	}

    public final boolean close()
    {
        // State 0 is CLOSED, so a second close does nothing and returns true. Only a
        // MediaException gives false; a failure while closing the stream is printed and still
        // returns true.
        if (this.activePlayer != null && this.activePlayer.getState() != 0)
        {
            try
            {
                this.activePlayer.stop();
                this.activePlayer.close();

				if (this.stream != null)
				{
					this.stream.close();
				}
            }
			catch (MediaException e)
            {
                System.out.println("Stopping media files failed !");
				return false;
            }
            catch (IOException e)
            {
                System.out.println("Loading Media files failed !");
            }
        }

        return true;
    }

	public final void setLooping(boolean looping)
	{
		this.looping = looping;

		if (this.activePlayer != null)
		{
			if (this.activePlayer.getContentType().equals("audio/x-tone-seq"))
			{
				return;
			}

			// MMAPI forbids setLoopCount on a started player. So a playing sound is first stopped
			// and rewound, and it is not restarted here. A loop count of -1 loops forever.
			if (this.activePlayer.getState() != 400)
			{
				if (this.looping)
				{
					this.activePlayer.setLoopCount(-1);
				}
				else
				{
					this.activePlayer.setLoopCount(1);
				}
			}
			else
			{
				try
				{
					this.activePlayer.stop();
					this.activePlayer.setMediaTime(0L);
				}
				catch (MediaException e)
				{
					System.out.println("Stopping media files failed !");
				}

				if (this.looping)
				{
					this.activePlayer.setLoopCount(-1);
				}
				else
				{
					this.activePlayer.setLoopCount(1);
				}
			}
		}
	}

	public final boolean setVolume(int value)
	{
		if (this.activePlayer != null)
		{
			if (this.activePlayer.getContentType().equals("audio/x-tone-seq"))
			{
				return false;
			}
			else if (value >= 0 && value <= 100)
			{
				this.level = (short)value;

				if (this.volume != null)
				{
					this.volume.setLevel(this.level);
					return true;
				}
				else
				{
					this.volume = (VolumeControl)((Controllable)this.activePlayer).getControl("javax.microedition.media.control.VolumeControl");
					this.volume.setLevel(this.level);
					return true;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public final int getState()
	{
		return this.activePlayer != null ? this.activePlayer.getState() : -1;
	}
}
