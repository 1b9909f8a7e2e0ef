package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the units: place, state, the shot, hit and footstep arrays that a unit fills and runs,
 * and the unit's own animation. Item kinds 0-4 are weapons, and a weapon's shot sprite kind is
 * its own kind: 0-2 a bullet, 3 a shell, 4 five pellets.
 */
public abstract class Sprite
{
	/** Frames of the unit's animations, four by four: standing, walking, shooting (8-15), resting, the state-7 sequences (20-27). */
	private static final int[] ANIM_FRAMES = {1, 4, 3, 3, 2, 4, 4};
	/** How far ahead a straight shot is aimed, in px. */
	private static final int AHEAD = 70;
	
	public int variant;
	public int[][] shotOffsets;
	public int[] trailLife;
	public int[][] trailPos;
	public int[][] startPos;
	public int[][] targetPos;
	public int[] frameCount;
	public int[] directionIndex;
	public int[] spriteKinds;
	public int[] effectTypes;
	public int[] effectX;
	public int[] effectY;
	public int[] effectTimer;
	public int effectIndex;
	public int state;
	public int facing;
	public int posX;
	public int posY;
	public int tick;
	public int lastDir;
	public boolean aimed;
	public int moveMx;
	public int moveMy;
	public int tileUp;
	public int tileDown;
	public int tileLeft;
	public int tileRight;
	public int tileHere;
	public int hitCount;
	public int shotCount;
	public int shotLimitA;
	public int shotLimitB;
	public boolean finished;
	public boolean shooting;
	public int shotIndex;
	public boolean hitActive;
	public boolean explodeActive;
	public int hitX;
	public int hitY;
	/** Ticks between two shots, per item kind. */
	public int[] frameDelays = {3, 6, 2, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public Level level;
	public HitTest hitTest = new HitTest(this);
	/** Shot sprites by shot sprite kind and direction index. */
	public Animation[][] sprites = new Animation[5][8];
	public Animation hitAnim = new Animation(60, 60, 6, 0xFF8000);
	public Animation explodeAnim = new Animation(10, 10, 5, 0xA0A0A0);
	private Animation body;
	private int anim = -1;
	
	public Sprite() {
		for (int k = 0; k < sprites.length; k++) {
			for (int d = 0; d < sprites[k].length; d++) {
				sprites[k][d] = k == 3 ? new Animation(6, 6, 2, 0x603000) : new Animation(3, 3, 1, 0x000000);
			}
		}
		playAnim(0);
	}
	
	/** Switches the unit to animation n from its first frame, unless n is already playing. */
	public final void playAnim(int n) {
		if (n != anim) {
			anim = n;
			// Resting (16-19) is drawn half as tall.
			body = new Animation(8, (n >= 16 && n < 20) ? 16 : 32, ANIM_FRAMES[n / 4], 0x2040C0);
		}
	}
	
	public final boolean isAttackFinished() {
		return body.getFrame() == body.getFrameCount() - 1;
	}
	
	/**
	 * Launches a shot of the given kind into a free slot, from the unit's muzzle in direction
	 * lastDir, towards the level's aim point when aimed, else straight ahead. It uses one round of
	 * the current slot; with none loaded, or no free slot, no shot leaves.
	 */
	public final void fireAt(int kind, boolean aimed) {
		int i = 0;
		while (i < trailLife.length && trailLife[i] != -1) i++;
		if (i == trailLife.length || level.slotAmount[level.currentSlot] <= 0) return;
		--level.slotAmount[level.currentSlot];
		trailPos[i][0] = startPos[i][0] = posX + shotOffsets[lastDir][0];
		trailPos[i][1] = startPos[i][1] = posY + shotOffsets[lastDir][1];
		directionIndex[i] = lastDir;
		spriteKinds[i] = kind;
		trailLife[i] = aimed ? 1 : 0;
		// A straight shot goes in direction 0, 2, 4 or 6: up, right, down or left.
		targetPos[i][0] = aimed ? level.aimX : startPos[i][0] + (lastDir == 2 ? AHEAD : lastDir == 6 ? -AHEAD : 0);
		targetPos[i][1] = aimed ? level.aimY : startPos[i][1] + (lastDir == 4 ? AHEAD : lastDir == 0 ? -AHEAD : 0);
		hitX = targetPos[i][0];
		hitY = targetPos[i][1];
		frameCount[i] = 0;
		shotIndex = i;
		shooting = true;
	}
	
	/** Draws the unit's animation and steps it. */
	public final void paint(Graphics g) {
		body.setX(posX - level.scrollX);
		body.setY(posY - 12 - level.scrollY);
		body.paint(g);
		body.update();
	}
	
	/** Draws each footstep mark that has time left where it was made, and counts its time down. */
	public final void paintEffects(Graphics g) {
		g.setColor(0xFFFFFF);
		for (int i = 0; i < effectTimer.length; i++) {
			if (effectTimer[i] > 0) {
				--effectTimer[i];
				// Types 0-3 are left walking up or down, 4-7 walking left or right.
				boolean upDown = effectTypes[i] < 4;
				g.fillRect(effectX[i] - level.scrollX, effectY[i] - level.scrollY, upDown ? 2 : 4, upDown ? 4 : 2);
			}
		}
	}
}
