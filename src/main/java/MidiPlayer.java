import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI player
 */
public final class MidiPlayer implements PlayerListener
{
	private Player player;
	// Remaining repeats, -1 loops forever
	private int loopsLeft;
	
	private boolean enabled;
	private boolean started;
	
	public MidiPlayer()
	{
		this.player = null;
		this.loopsLeft = 0;
		this.enabled = true;
		this.started = false;
	}

	/**
	 * Sets enabled or disabled.
	 * 
	 * @param enabled	If we'll play music or not.
	 */
	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		if(!this.enabled)
			this.stop();
	}
	
	/**
	 * Determines if we are enabled.
	 * 
	 * @return		Whether we are enabled or not.
	 */
	public final boolean isEnabled()
	{
		return this.enabled;
	}
	
	/**
	 * Starts a new song and closes any old ones.
	 * 
	 * @param resource		The resource to play.
	 * @param repeats		How many times to play.
	 */
	public final void play(int resource, int repeats)
	{
		// Enabled
		if(!this.enabled)
			return;
		
		// Invalid
		if(resource == -1)
			return;
		
		// Stop the old song
		this.pause();
		
		// We've started
		this.started = true;

		// Start the new
		this.startPlayer(resource, repeats);
	}
	
	/**
	 * Stops the current song.
	 */
	public final void pause()
	{
		// Close the player
		if(this.player != null && this.started)
			this.closePlayer();
		
		// We are no longer started
		this.started = false;
	}
	
	/**
	 * Releases the player, only if we told the player to pause.
	 */
	public final void releaseIfIdle()
	{
		// Pausing
		if(this.player != null && !this.started)
			this.closePlayer();
	}
	
	/**
	 * Releases the player.
	 */
	public final void stop()
	{
		this.pause();
		this.releaseIfIdle();
	}
	
	/**
	 * Callback whenever things change.
	 */
	public final void playerUpdate(Player player, String event, Object data)
	{
		// Song ended!
		if(event == PlayerListener.END_OF_MEDIA)
		{
			// We're matched?
			if(player != this.player)
				return;
			
			// Loop
			if(this.loopsLeft == 0)
				this.closePlayer();
			else
			{
				// Loop music
				if(this.loopsLeft != -1)
					this.loopsLeft--;
				
				try
				{
					// Start it again
					this.player.start();
				}
				catch(Exception ex)
				{
					// Doesn't matter if we fail to loop
				}
			}
		}
	}

	/**
	 * Starts the player with this resource.
	 * 
	 * @param resource			The resource to play.
	 * @param repeats  			How many times to play.
	 */
	private void startPlayer(int resource, int repeats)
	{
		try
		{
			this.player = Manager.createPlayer(new ByteArrayInputStream(ImageLoader.loadResource(resource)), "audio/midi");
			
			// Set up and play the MIDI
			this.player.addPlayerListener(this);
			this.player.prefetch();
			
			// Volume control
			VolumeControl volume = (VolumeControl)this.player.getControl("VolumeControl");
			
			if(volume != null)
				volume.setLevel(30);
			
			// Start it up
			this.player.start();
			
			// Count looping
			this.loopsLeft = repeats;
			
			if(this.loopsLeft != -1)
				this.loopsLeft--;
		}
		catch(Exception ex)
		{
			// Do nothing!
		}
	}

	/**
	 * Closes the player.
	 */
	private void closePlayer()
	{
		try
		{
			this.player.close();
			this.player = null;
		}
		catch(Exception ex)
		{
			// Do nothing here
		}
	}
}
