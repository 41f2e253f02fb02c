package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The measures of a font.
 */
public final class FontMetrics {
	final Font font;

	public FontMetrics(Font font) {
		this.font = font;
	}

	/** Gets the metrics of the default font. */
	public static FontMetrics getDefault() {
		return new FontMetrics(Font.getDefaultFont());
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int stringWidth(String s, int offset, int length) {
		return font.substringWidth(s, offset, length);
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}
}
