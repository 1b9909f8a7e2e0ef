package unnamed;

/**
 * An item lying on the map at (x, y): its kind, the rounds it holds and its reserve.
 */
public final class Item
{
	public int kind;
	public int amount;
	public int extra;
	public int x;
	public int y;
	
	public Item(int kind, int amount, int extra, int x, int y) {
		this.kind = kind;
		this.amount = amount;
		this.extra = extra;
		this.x = x;
		this.y = y;
	}
}
