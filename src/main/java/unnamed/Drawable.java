package unnamed;

/**
 * Something that draws itself onto a canvas.
 */
public interface Drawable {
	/** Draws at its own size. */
	void draw(Canvas c);

	/** Draws scaled to the size of g. */
	void draw(Canvas c, Geometry g);
}
