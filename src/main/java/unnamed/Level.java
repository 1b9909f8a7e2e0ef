package unnamed;

import java.util.Vector;

/**
 * The level's settings, its items and the unit's slots. Per-kind tables are indexed by item
 * kind 0-17: kinds 0-4 are weapons, 14-16 are picked up on contact and 17 stays where it lies.
 */
public final class Level
{
	public int tileKind = 155;
	/** 0 the view scrolls with the unit, 1 it stays fixed. */
	public int mode;
	public int scrollX;
	public int scrollY;
	public boolean paused;
	/** Length of the pause after a melee hit, in frames. */
	public int pauseTimerMax = 20;
	public int pauseTimer = pauseTimerMax;
	public int reloadTicks;
	public boolean recovering;
	public boolean toggled;
	public boolean shotFired;
	
	public Vector itemList = new Vector();
	
	public int[] slotType = {0, 1, 3};
	public int[] slotAmount = {10, 8, 3};
	public int[] slotExtra = {20, 16, 3};
	public int[] slotMax = new int[slotType.length];
	public int[] slotCap = new int[slotType.length];
	public int currentSlot;
	
	public int[] slotMaxTable = {10, 8, 30, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public int[] slotCapTable = {40, 32, 90, 6, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/** Reload ticks. */
	public int[] reloadTime = {15, 10, 30, 20, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public int[] damageTable = {25, 20, 10, 60, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/** 1 aimed, fires while held; 2 waits for the frame delay; 3 also keeps firing with no reload check; 4 fires once. */
	private int[] weaponTypes = {1, 2, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/** The direction index (0..7 clockwise from up) towards the aimed target, or -1. */
	public int aimDirection = -1;
	public boolean aimedFlag;
	public int aimX;
	public int aimY;
	private int aimDistance;
	
	public Level() {
		for (int i = 0; i < slotType.length; i++) {
			slotMax[i] = slotMaxTable[slotType[i]];
			slotCap[i] = slotCapTable[slotType[i]];
		}
	}
	
	/** The index in itemList of the item on the same 24 px tile as (x, y), or -1. */
	public final int itemAt(int x, int y) {
		for (int i = 0; i < itemList.size(); i++) {
			Item item = (Item)itemList.elementAt(i);
			if (item.x / 24 == x / 24 && item.y / 24 == y / 24) return i;
		}
		return -1;
	}
	
	public final void removeItem(int i) {
		itemList.removeElementAt(i);
	}
	
	/** Key 1 (49) chooses the previous slot, key 3 (51) the next. */
	public final void selectSlot(int key) {
		currentSlot = (currentSlot + (key == 49 ? slotType.length - 1 : 1)) % slotType.length;
	}
	
	public final int weaponType() {
		return weaponTypes[slotType[currentSlot]];
	}
	
	public final void resetAim() {
		aimDirection = -1;
		aimedFlag = false;
	}
	
	/**
	 * Aims from (x, y) at (tx, ty) when the target lives (health above 0), lies in front of
	 * facing (0 up, 1 down, 2 left, 3 right) and is nearer than the target aimed at so far.
	 */
	public final void aimAt(int x, int y, int facing, int tx, int ty, int health) {
		int dx = tx - x;
		int dy = ty - y;
		if (health <= 0 || (facing == 0 && dy >= 0) || (facing == 1 && dy <= 0) || (facing == 2 && dx >= 0) || (facing == 3 && dx <= 0)) return;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if (aimedFlag && ax + ay >= aimDistance) return;
		aimedFlag = true;
		aimDistance = ax + ay;
		aimX = tx;
		aimY = ty;
		if (ax > 2 * ay) aimDirection = dx > 0 ? 2 : 6;
		else if (ay > 2 * ax) aimDirection = dy > 0 ? 4 : 0;
		else if (dx > 0) aimDirection = dy > 0 ? 3 : 1;
		else aimDirection = dy > 0 ? 5 : 7;
	}
	
	/** True when the current slot has no rounds loaded and reserve left, so it must reload. */
	public final boolean needsReload() {
		return slotAmount[currentSlot] == 0 && slotExtra[currentSlot] > 0;
	}
}
