/*
 * Holds a fixed width and height. equals and hashCode agree, so a Dimension can serve as a hash
 * table key.
 */
package unnamed;

/**
 * A width and a height; equal sizes are equal keys.
 */
public final class Dimension {
	private final int width;
	private final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Dimension))
			return false;
		final Dimension d = (Dimension) o;
		return d.width == width && d.height == height;
	}

	public int hashCode() {
		// A size of 10 by 20 gives 330.
		return width * 31 + height;
	}
}
