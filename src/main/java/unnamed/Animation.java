package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A looping run of frames drawn centred on (x, y). The art is missing: each frame is drawn as a
 * blank placeholder rectangle of one size and colour.
 */
public final class Animation
{
	public int x;
	public int y;
	public int frame;
	private int frames;
	private int direction;
	private int width;
	private int height;
	private int colour;
	
	public Animation(int width, int height, int frames, int colour) {
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.colour = colour;
	}
	
	public final void setX(int x) {
		this.x = x;
	}
	
	public final void setY(int y) {
		this.y = y;
	}
	
	public final void setDirection(int direction) {
		this.direction = direction;
	}
	
	public final void setFrame(int frame) {
		this.frame = frame;
	}
	
	public final int getFrame() {
		return frame;
	}
	
	public final int getFrameCount() {
		return frames;
	}
	
	public final void paint(Graphics g) {
		g.setColor(colour);
		g.fillRect(x - width / 2, y - height / 2, width, height);
	}
	
	/** Steps to the next frame, back to the first after the last. */
	public final void update() {
		frame = (frame + 1) % frames;
	}
}
