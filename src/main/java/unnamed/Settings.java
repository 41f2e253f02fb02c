package unnamed;

/**
 * The settings of the drawing layer; one instance hands out the renderer.
 */
public final class Settings {
	private static Settings instance;

	private final Renderer renderer = new Renderer();

	private Settings() {
	}

	/** Gets the single instance. */
	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	/** Gets the renderer that makes and reads native images. */
	public Renderer getRenderer() {
		return renderer;
	}

	/** Gets the memory limit in bytes (64 KB). */
	public int getMemoryLimit() {
		return 0x10000;
	}

	/** Are input hints hidden? */
	public boolean isConcealed() {
		return false;
	}

	/** Are lines broken at word boundaries? */
	public boolean isBreakWords() {
		return false;
	}

	/**
	 * Finds the last word break (a space or a character that is no word character)
	 * at or before index.
	 * @return its index, or -1 if there is none
	 */
	public int findBreak(String s, int index) {
		for (int i = Math.min(index, s.length() - 1); i >= 0; i--) {
			if (!isWordChar(s.charAt(i)))
				return i;
		}
		return -1;
	}

	/** Turns tabs and line breaks into spaces; the length stays the same. */
	public String normalize(String s) {
		return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	/** Is c a letter or a digit? */
	public boolean isWordChar(char c) {
		return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c);
	}
}
