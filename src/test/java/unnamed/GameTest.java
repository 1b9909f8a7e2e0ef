/*
 * Drives Game from the test thread rather than its loop thread: each frame is a step and then a
 * paint into a Probe, which keeps the colour last filled over one point and the strings drawn.
 * Painting belongs to every frame because it also advances the unit's animation and counts
 * footstep marks down.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Plays the shipped level through Game as the MIDlet starts it: keys in, frames stepped and
 * painted. Unit at (84, 180) facing up; enemies at (156, 60), (252, 324), (204, 396); players[0]
 * at (180, 36); items kind 2 at (60, 180), 0 at (180, 204), 4 at (156, 276), 14 at (276, 276),
 * 17 at (60, 372); special tiles 11 at (252, 156) and 12 at (276, 204).
 */
public class GameTest
{
	/**
	 * Key codes sent for the four directions and fire; keys 0, 1 and 3 go as their character codes
	 * 48, 49 and 51.
	 */
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	
	private Game game;
	private PlayerUnit unit;
	private Level level;
	private World world;
	
	/** A drawing surface that keeps the colour last filled over one point, and the text drawn. */
	private static class Probe extends Graphics
	{
		private int x, y, colour = -1, current;
		private String text = "";
		
		Probe(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public void setColor(int rgb) {
			current = rgb;
		}
		
		public void fillRect(int rx, int ry, int w, int h) {
			// Adds the translation so fills made while Game.paint has translated for the people
			// are checked at their screen position.
			rx += getTranslateX();
			ry += getTranslateY();
			if (x >= rx && x < rx + w && y >= ry && y < ry + h) colour = current;
		}
		
		public void drawString(String s, int sx, int sy, int anchor) {
			text += s + "|";
		}
	}
	
	@BeforeClass
	public static void device() {
		DeviceFactory.setDevice(new J2SEDevice());
	}
	
	@Before
	public void start() {
		game = new Game();
		unit = game.unit;
		level = unit.level;
		world = game.world;
	}
	
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.step();
			// (-1, -1) lies outside every fill, so this paint only advances the frame.
			game.paint(new Probe(-1, -1));
		}
	}
	
	private void hold(int key, int n) {
		game.keyPressed(key);
		frames(n);
		game.keyReleased(key);
	}
	
	private void place(int x, int y) {
		unit.posX = x;
		unit.posY = y;
		// Steps two frames so the unit's state and the special tile are read at the new spot.
		frames(2);
	}
	
	private Probe paint(int x, int y) {
		Probe probe = new Probe(x, y);
		game.paint(probe);
		return probe;
	}
	
	private Enemy enemy(int i) {
		return (Enemy)world.enemies.elementAt(i);
	}
	
	@Test
	public void screenShowsTheLevel() {
		// (84, 170) lies in the unit's body, drawn from posY - 12 with height 32; (156, 50) lies
		// in enemy 0, drawn from y - 28.
		assertEquals(0x2040C0, paint(84, 170).colour);
		assertEquals(0xC00000, paint(156, 50).colour);
		assertEquals(0x404040, paint(12, 100).colour);
		assertEquals(0x800080, paint(60, 180).colour);
		assertEquals(0x008000, paint(180, 36).colour);
		assertTrue(paint(0, 0).text.endsWith("slot 1  kind 0  10 / 20|"));
		enemy(0).damage(100);
		// At 0 health the enemy is no longer drawn, and the ground '.', kind 0, shows.
		assertEquals(0xC8B080, paint(156, 50).colour);
	}
	
	@Test
	public void walkingMovesThreePixelsAFrameAndScrolls() {
		hold(RIGHT, 20);
		frames(3);
		assertEquals(144, unit.posX);
		assertEquals(24, level.scrollX);
		hold(LEFT, 50);
		// The wall in column 0 stops the walk at 27, not at 144 - 150.
		assertEquals(27, unit.posX);
		assertEquals(0, level.scrollX);
		hold(DOWN, 10);
		assertEquals(210, unit.posY);
		assertEquals(30, level.scrollY);
	}
	
	@Test
	public void fixedViewDoesNotScroll() {
		level.mode = 1;
		hold(RIGHT, 20);
		assertEquals(144, unit.posX);
		assertEquals(0, level.scrollX);
	}
	
	@Test
	public void restingTilePlaysTheRestingAnimation() {
		place(156, 108);
		assertTrue(level.recovering);
		place(84, 180);
		assertFalse(level.recovering);
	}
	
	@Test
	public void meleeHitPausesTheLevel() {
		place(156, 80);
		hold(FIRE, 0);
		assertEquals(0, enemy(0).health);
		assertEquals(10, unit.state);
		frames(level.pauseTimerMax - 1);
		assertTrue(level.paused);
		frames(1);
		assertFalse(level.paused);
		assertEquals(0, unit.state);
		assertEquals(level.pauseTimerMax, level.pauseTimer);
	}
	
	@Test
	public void aimedShotHitsTheNearestEnemyInFront() {
		hold(FIRE, 1);
		frames(30);
		// From (84, 180) to enemy 0 at (156, 60): dx 72, dy -120, neither more than twice the
		// other, right and up, so direction 1; enemy 1 at (252, 324) lies behind the upward
		// facing.
		assertEquals(1, unit.lastDir);
		assertEquals(9, level.slotAmount[0]);
		assertEquals(100 - level.damageTable[0], enemy(0).health);
		assertEquals(100, enemy(1).health);
	}
	
	@Test
	public void shotGoesStraightWithNoneInFront() {
		hold(LEFT, 1);
		hold(FIRE, 1);
		// Facing left, all three enemies lie to the right, so nothing is aimed at and the shot
		// goes in direction 6.
		assertEquals(6, unit.lastDir);
		assertFalse(unit.aimed);
		frames(15);
		assertEquals(9, level.slotAmount[0]);
		assertEquals(-1, unit.trailLife[0]);
	}
	
	@Test
	public void levelOfKind126AimsAtThePlayer() {
		level.tileKind = 126;
		hold(FIRE, 1);
		assertEquals(world.players[0].x, level.aimX);
		assertEquals(world.players[0].y, level.aimY);
	}
	
	@Test
	public void shellHitEffectDamagesEnemiesAround() {
		Enemy near = new Enemy(176, 60);
		world.enemies.addElement(near);
		hold(51, 0);
		hold(51, 0);
		frames(10);
		hold(FIRE, 2);
		assertEquals(2, level.slotAmount[2]);
		frames(30);
		// Enemy 0, at distance 72 + 120 = 192 against 92 + 120 = 212 for the added enemy, is the
		// aim; the added one still takes one shell's damage.
		assertEquals(100 - level.damageTable[3], near.health);
		assertTrue(enemy(0).health <= 0);
	}
	
	@Test
	public void straightShellLandsAhead() {
		level.currentSlot = 2;
		hold(LEFT, 1);
		frames(10);
		hold(FIRE, 2);
		frames(9);
		assertTrue(unit.hitActive);
		// The test expects the muzzle 10 px left of the unit plus the 70 px a straight shot goes
		// ahead.
		assertEquals(unit.posX - 10 - 70, unit.hitX);
	}
	
	@Test
	public void pelletsSpreadFromTheUnitAndEndInFivePuffs() {
		hold(FIRE, 4);
		frames(30);
		level.slotType[0] = 4;
		hold(LEFT, 1);
		game.keyPressed(FIRE);
		game.step();
		assertEquals(0x000000, paint(71, 170).colour);
		game.keyReleased(FIRE);
		frames(9);
		assertTrue(unit.explodeActive);
		frames(5);
		assertFalse(unit.explodeActive);
	}
	
	@Test
	public void reloadTakesTheWeaponsReloadTime() {
		level.slotAmount[0] = 4;
		hold(48, 0);
		frames(level.reloadTime[0] - 1);
		assertEquals(4, level.slotAmount[0]);
		frames(1);
		assertEquals(10, level.slotAmount[0]);
		// Reload fills to the slot's maximum of 10, taking 6 from the reserve of 20.
		assertEquals(14, level.slotExtra[0]);
		assertTrue(paint(0, 0).text.endsWith("10 / 14|"));
		level.slotAmount[0] = 4;
		level.slotExtra[0] = 3;
		hold(48, level.reloadTime[0]);
		// With only 3 in reserve, 4 + 3 = 7 and the reserve is emptied.
		assertEquals(7, level.slotAmount[0]);
		assertEquals(0, level.slotExtra[0]);
	}
	
	@Test
	public void emptySlotReloadsByItself() {
		level.slotAmount[0] = 1;
		hold(FIRE, 4);
		assertEquals(0, level.slotAmount[0]);
		assertEquals(9, unit.state);
		frames(level.reloadTime[0]);
		assertEquals(10, level.slotAmount[0]);
		level.slotAmount[0] = 0;
		level.slotExtra[0] = 3;
		frames(1 + level.reloadTime[0]);
		assertEquals(3, level.slotAmount[0]);
		assertEquals(0, level.slotExtra[0]);
	}
	
	@Test
	public void fireSwapsAnItemOfAnotherKind() {
		place(60, 180);
		hold(FIRE, 0);
		// The slot takes the kind-2 item's 30 rounds and the kind's cap of 90; the item left on
		// the tile holds slot 0's former kind 0 with 10 and 20.
		assertEquals(2, level.slotType[0]);
		assertEquals(30, level.slotAmount[0]);
		assertEquals(90, level.slotCap[0]);
		Item item = (Item)level.itemList.elementAt(0);
		assertEquals(0, item.kind);
		assertEquals(10, item.amount);
		assertEquals(20, item.extra);
	}
	
	@Test
	public void fireMergesAnItemOfTheSameKind() {
		level.slotExtra[0] = 35;
		place(180, 204);
		hold(FIRE, 0);
		assertEquals(10, level.slotAmount[0]);
		// 35 + 10 from the item would pass the kind-0 cap, so the reserve ends at 40, and the item
		// leaves the list of five.
		assertEquals(40, level.slotExtra[0]);
		assertEquals(4, level.itemList.size());
		assertEquals(-1, level.itemAt(180, 204));
	}
	
	@Test
	public void pickupsLeaveTheMapAndKind17Stays() {
		// Kind 14 at (276, 276) is taken just by standing on it; kind 17 stays after fire and slot
		// 0 keeps kind 0.
		place(276, 276);
		assertEquals(-1, level.itemAt(276, 276));
		place(60, 372);
		hold(FIRE, 0);
		assertEquals(17, ((Item)level.itemList.elementAt(level.itemAt(60, 372))).kind);
		assertEquals(0, level.slotType[0]);
	}
	
	@Test
	public void keys1And3ChooseTheSlot() {
		hold(51, 0);
		assertEquals(1, level.currentSlot);
		assertTrue(paint(0, 0).text.endsWith("slot 2  kind 1  8 / 16|"));
		hold(49, 0);
		hold(49, 0);
		assertEquals(2, level.currentSlot);
	}
	
	@Test
	public void footstepsAreDrawnAndVanish() {
		place(60, 130);
		hold(UP, 3);
		assertEquals(0, unit.effectTypes[2]);
		assertEquals(0xFFFFFF, paint(unit.effectX[2], unit.effectY[2]).colour);
		place(60, 228);
		hold(LEFT, 1);
		assertEquals(4, unit.effectTypes[3]);
		assertEquals(226, unit.effectY[3]);
		frames(30);
		for (int i = 0; i < unit.effectTimer.length; i++) assertEquals(0, unit.effectTimer[i]);
	}
	
	@Test
	public void key0OnSpecialTile11FlipsTheToggle() {
		place(252, 156);
		assertTrue(world.onSpecialTile);
		assertEquals(11, world.specialId);
		// Flipping the toggle on tile 11 also sets the person's frame to 4; key 0 on tile 12
		// leaves the toggle set.
		hold(48, 0);
		assertTrue(level.toggled);
		assertEquals(4, world.players[0].frame);
		place(276, 204);
		assertEquals(12, world.specialId);
		hold(48, 1);
		assertTrue(level.toggled);
		place(84, 180);
		assertFalse(world.onSpecialTile);
	}
	
	@Test
	public void fireOnSpecialTileArmsTheWorld() {
		place(252, 156);
		game.keyPressed(FIRE);
		// Fire on a special tile arms the world at once, before any step.
		assertTrue(world.fireReady);
		assertTrue(world.firing);
		game.keyReleased(FIRE);
		assertFalse(world.fireReady);
	}
	
	@Test
	public void state7EndsInTheRedFlash() {
		unit.state = 7;
		unit.shotLimitA = 2;
		unit.shotLimitB = 2;
		frames(4);
		assertFalse(game.screenFx.visible);
		frames(1);
		// With both limits at 2, the flash is still hidden after four frames; the fifth sets
		// finished and paints red over the screen's middle.
		assertTrue(unit.finished);
		assertEquals(0xFF0000, paint(120, 160).colour);
	}
}
