/*
 * Builds the level from MAP, places the unit, and runs a thread that steps, repaints and sleeps 50
 * ms each round until interrupted. The key handlers and step are synchronized on the canvas, so
 * key input never lands in the middle of a frame's update. Painting goes back to front: tiles,
 * items, live enemies, the people, the unit and its effects, the flash, then the status bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: builds the shipped level and runs it about 20 frames a second, with the keys
 * handed to the unit.
 */
public final class Game extends Canvas implements Runnable
{
	/** The shipped level, as World reads it. */
	private static final String[] MAP = {
		"###############",
		"#......Y......#",
		"#.....X.......#",
		"#.............#",
		"#.44..=...aa..#",
		"#.44......aa..#",
		"#.........S...#",
		"#.C...........#",
		"#......A...T..#",
		"#.11......77..#",
		"#.11..........#",
		"#.....E....O..#",
		"#.............#",
		"#..####...X...#",
		"#.............#",
		"#.R...........#",
		"#.......X.....#",
		"#.............#",
		"#.............#",
		"###############"
	};
	
	public static Game instance;
	public World world;
	public ScreenFx screenFx = new ScreenFx();
	public PlayerUnit unit = new PlayerUnit();
	private Thread loop;
	
	public Game() {
		// The level must exist before World is built, because World puts the map's items into the
		// level's itemList.
		instance = this;
		setFullScreenMode(true);
		unit.level = new Level();
		world = new World(MAP, unit.level);
		unit.posX = 84;
		unit.posY = 180;
	}
	
	/** One frame of play: the unit's state and move, then the special tile under it. */
	public final synchronized void step() {
		unit.updateState();
		unit.updateMovement();
		// Runs after the move, so the special tile noted is the one under the unit's new spot.
		world.findSpecialTile(unit.posX, unit.posY);
	}
	
	public final void run() {
		while (true) {
			step();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	protected final void showNotify() {
		// The null check keeps a second showNotify from starting a second loop thread.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}
	
	protected final synchronized void keyPressed(int keyCode) {
		unit.handleKey(keyCode);
	}
	
	protected final synchronized void keyReleased(int keyCode) {
		// Every release reaches the unit as code 1000, whatever key was let go.
		unit.handleKey(1000);
	}
	
	protected final void paint(Graphics g) {
		Level level = unit.level;
		int sx = level.scrollX;
		int sy = level.scrollY;
		byte[][] ground = world.mapLayers[0];
		byte[][] top = world.mapLayers[world.mapLayers.length - 1];
		for (int r = 0; r < ground.length; r++) {
			for (int c = 0; c < ground[r].length; c++) {
				// Walls dark, resting spots green, special tiles yellow, the ground darker by kind.
				g.setColor(top[r][c] == 1 ? 0x404040 : top[r][c] == 2 ? 0x60C060 : top[r][c] > 2 ? 0xE0E000 : 0xC8B080 - ground[r][c] * 0x0C0A08);
				g.fillRect(c * 24 - sx, r * 24 - sy, 24, 24);
			}
		}
		g.setColor(0x800080);
		for (int i = 0; i < level.itemList.size(); i++) {
			Item item = (Item)level.itemList.elementAt(i);
			g.fillRect(item.x - 6 - sx, item.y - 6 - sy, 12, 12);
		}
		g.setColor(0xC00000);
		for (int i = 0; i < world.enemies.size(); i++) {
			Enemy e = (Enemy)world.enemies.elementAt(i);
			// Dead enemies stay in the list and are only skipped here.
			if (e.health > 0) g.fillRect(e.x - 8 - sx, e.y - 28 - sy, 16, 32);
		}
		// The people's animations draw at map coordinates, so the scroll goes through the
		// translation, which is undone after because the unit's paint calls subtract the scroll
		// themselves.
		g.translate(-sx, -sy);
		for (int i = 0; i < world.players.length; i++) {
			Animation person = world.players[i];
			person.paint(g);
			g.setColor(0xFFFFFF);
			g.drawString(String.valueOf(person.getFrame()), person.x, person.y - 8, Graphics.TOP | Graphics.HCENTER);
		}
		g.translate(sx, sy);
		unit.paint(g);
		unit.paintEffects(g);
		unit.paintShots(g);
		unit.paintHitEffect(g);
		unit.paintExplosions(g);
		if (screenFx.visible) {
			g.setColor(screenFx.colour);
			g.fillRect(0, 0, 240, 320);
		}
		int slot = level.currentSlot;
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 16);
		g.setColor(0xFFFFFF);
		g.drawString("slot " + (slot + 1) + "  kind " + level.slotType[slot] + "  " + level.slotAmount[slot] + " / " + level.slotExtra[slot], 2, 1, Graphics.TOP | Graphics.LEFT);
	}
}
