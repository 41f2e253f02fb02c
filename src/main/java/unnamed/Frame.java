package unnamed;

/**
 * One image of an animation, shown from the start to the end time (ms; negative for an open end).
 */
public final class Frame {
	/* Optional values; null means the default. */
	public Value alpha, width, height, rotation;

	/* The position; never null. */
	public Value x, y;

	private final Image image;
	private final int start;
	private final int end;

	public Frame(Image image, int start, int end, Value x, Value y) {
		this.image = image;
		this.start = start;
		this.end = end;
		this.x = x;
		this.y = y;
	}

	public Image getImage() {
		return image;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/** Sets the values to the time t (ms). */
	public void setTime(int t) {
		set(alpha, t);
		set(width, t);
		set(height, t);
		set(rotation, t);
		set(x, t);
		set(y, t);
	}

	private void set(Value v, int t) {
		if (v != null)
			v.setTime(t, start, end);
	}

	/**
	 * A value that goes linearly from one number to another over the frame's time;
	 * it keeps the first number when the frame has an open end.
	 */
	public static final class Value {
		private final int from;
		private final int to;
		private int value;

		public Value(int from, int to) {
			this.from = from;
			this.to = to;
			this.value = from;
		}

		public int getValue() {
			return value;
		}

		void setTime(int t, int start, int end) {
			if (start >= 0 && end > start)
				value = from + (to - from) * (t - start) / (end - start);
		}
	}
}
