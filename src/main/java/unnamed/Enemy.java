package unnamed;

/**
 * An enemy standing at (x, y), its feet, until its health is gone.
 */
public final class Enemy
{
	public int x;
	public int y;
	public int health = 100;
	
	public Enemy(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public final void damage(int n) {
		health -= n;
	}
}
