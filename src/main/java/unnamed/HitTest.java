package unnamed;

/**
 * Reads the ground under its unit.
 */
public final class HitTest
{
	private Sprite unit;
	
	public HitTest(Sprite unit) {
		this.unit = unit;
	}
	
	/** The ground kind (map layer 0) under the unit, 0 off the map. */
	public final int kindAt() {
		return Game.instance.world.valueAt(0, unit.posX, unit.posY);
	}
}
