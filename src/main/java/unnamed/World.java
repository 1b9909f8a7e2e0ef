package unnamed;

import java.util.Vector;

/**
 * The map and who stands on it. Map layer 0 holds the ground kind; the last layer 0 free, 1 a
 * wall, 2 a resting spot and above 2 a special tile whose id is the value. Tiles are 24 px.
 */
public final class World
{
	private static final String GROUND = ".123456789abcdef";
	
	public byte[][][] mapLayers;
	public int mapWidth;
	public int mapHeight;
	public Vector enemies = new Vector();
	/** The level's other people. */
	public Animation[] players;
	public boolean onSpecialTile;
	public int specialId;
	public boolean itemUnderfoot;
	public boolean fireReady;
	public boolean firing;
	
	/**
	 * Reads the map from rows of characters, one a tile: '#' a wall, '=' a resting spot, 'S' the
	 * special tile 11, 'T' the special tile 12, 'X' an enemy, 'Y' one of the players, 'A' to 'R'
	 * an item of kind 0 to 17, put into the level's itemList, and '.' or a hex digit the ground kind.
	 */
	public World(String[] rows, Level level) {
		mapLayers = new byte[2][rows.length][rows[0].length()];
		mapWidth = rows[0].length() * 24;
		mapHeight = rows.length * 24;
		Vector people = new Vector();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length(); c++) {
				char ch = rows[r].charAt(c);
				int x = c * 24 + 12;
				int y = r * 24 + 12;
				if (ch == '#') mapLayers[1][r][c] = 1;
				else if (ch == '=') mapLayers[1][r][c] = 2;
				else if (ch == 'S') mapLayers[1][r][c] = 11;
				else if (ch == 'T') mapLayers[1][r][c] = 12;
				else if (ch == 'X') enemies.addElement(new Enemy(x, y));
				else if (ch == 'Y') {
					Animation person = new Animation(16, 32, 5, 0x008000);
					person.setX(x);
					person.setY(y);
					people.addElement(person);
				}
				else if (ch >= 'A' && ch <= 'R') {
					int kind = ch - 'A';
					level.itemList.addElement(new Item(kind, level.slotMaxTable[kind], level.slotMaxTable[kind], x, y));
				}
				else mapLayers[0][r][c] = (byte)GROUND.indexOf(ch);
			}
		}
		players = new Animation[people.size()];
		people.copyInto(players);
	}
	
	/** The value of the map layer at (x, y), 0 off the map. */
	public final int valueAt(int layer, int x, int y) {
		int row = y / 24;
		int col = x / 24;
		if (x < 0 || y < 0 || row >= mapLayers[0].length || col >= mapLayers[0][0].length) return 0;
		return mapLayers[layer][row][col];
	}
	
	/** Notes whether (x, y) lies on a special tile, and its id. */
	public final void findSpecialTile(int x, int y) {
		specialId = valueAt(mapLayers.length - 1, x, y);
		onSpecialTile = specialId > 2;
	}
}
