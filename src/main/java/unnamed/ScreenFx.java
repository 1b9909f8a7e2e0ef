package unnamed;

/**
 * A colour laid over the whole screen while visible.
 */
public final class ScreenFx
{
	public boolean visible;
	public int colour;
	private int delay;
	private int timer;
	private boolean hold;
	private boolean blink;
	
	/**
	 * After delay frames, shows colour for length frames, every other frame when blink is set.
	 * With hold set it stays up once that time has run out.
	 */
	public final void flash(int colour, int delay, int length, boolean hold, boolean blink) {
		this.colour = colour;
		this.delay = delay;
		this.timer = length;
		this.hold = hold;
		this.blink = blink;
	}
	
	/** Steps the flash by one frame. */
	public final void update() {
		if (delay > 0) {
			--delay;
			visible = false;
		}
		else if (timer > 0) {
			--timer;
			visible = !blink || !visible;
		}
		else if (!hold) {
			visible = false;
		}
	}
}
