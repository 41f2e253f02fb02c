package unnamed;

/**
 * A rectangle.
 */
public final class Geometry {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public Geometry(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Gets the size of this rectangle. */
	public Dimension getSize() {
		return new Dimension(width, height);
	}

	/** Does the rectangle x, y, w, h overlap the rectangle cx, cy, cw, ch? */
	public static boolean intersects(int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
		return x < cx + cw && cx < x + w && y < cy + ch && cy < y + h;
	}
}
