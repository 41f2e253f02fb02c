package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A surface to draw on.
 */
public final class Canvas {
	private final Graphics g;

	public Canvas(Object graphics) {
		g = (Graphics) graphics;
	}

	public void setFont(FontMetrics font) {
		g.setFont(font.font);
	}

	public void setColor(int color) {
		g.setColor(color);
	}

	public int getColor() {
		return g.getColor();
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/** Fills the rectangle with the current colour at the given alpha (0x0-0xff) over what is drawn. */
	public void fillRect(int x, int y, int w, int h, byte alpha) {
		final int[] rgb = new int[w * h];
		final int c = ((alpha & 0xFF) << 24) | (g.getColor() & 0x00FFFFFF);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = c;
		g.drawImage(javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws s with its top left corner at x, y. */
	public void drawString(String s, int x, int y) {
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawImage(Image img, int x, int y) {
		img.drawTo(this, null, x, y);
	}

	/** Draws a native image turned clockwise by rotation (0, 90, 180 or 270) with its top left corner at x, y. */
	public void drawNative(Object nativeImage, int x, int y, int rotation) {
		final javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) nativeImage;
		final int t;
		if (rotation == 90)
			t = Sprite.TRANS_ROT90;
		else if (rotation == 180)
			t = Sprite.TRANS_ROT180;
		else if (rotation == 270)
			t = Sprite.TRANS_ROT270;
		else
			t = Sprite.TRANS_NONE;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/** Sets the clip back to a rectangle read before. */
	public void restoreClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
}
