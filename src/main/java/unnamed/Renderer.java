package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes and reads the native images (lcdui images).
 */
public final class Renderer {

	/** Makes an image from ARGB pixels. */
	public Object fromPixels(int[] pixels, int width, int height) {
		return javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
	}

	/** Turns an image clockwise by any angle; the new image is the bounding box, transparent outside. */
	public Object rotate(Object nativeImage, int degrees) {
		final int w = getWidth(nativeImage);
		final int h = getHeight(nativeImage);
		final int[] src = new int[w * h];
		getRGB(nativeImage, src, 0, 0, 0, w, h);
		final double a = Math.toRadians(degrees);
		final double sin = Math.sin(a);
		final double cos = Math.cos(a);
		final int nw = (int) (Math.abs(w * cos) + Math.abs(h * sin) + 0.5);
		final int nh = (int) (Math.abs(w * sin) + Math.abs(h * cos) + 0.5);
		final int[] out = new int[nw * nh];
		for (int j = 0; j < nh; j++) {
			final double py = j + 0.5 - nh / 2.0;
			for (int i = 0; i < nw; i++) {
				final double px = i + 0.5 - nw / 2.0;
				final double sx = px * cos + py * sin + w / 2.0;
				final double sy = py * cos - px * sin + h / 2.0;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h)
					out[i + j * nw] = src[(int) sx + (int) sy * w];
			}
		}
		return fromPixels(out, nw, nh);
	}

	/** Quarter turns are drawn by the canvas. */
	public boolean supportsRotation() {
		return true;
	}

	/** Loads an image from a resource path. */
	public Object loadImage(String path) {
		try {
			return javax.microedition.lcdui.Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Reads an image from a stream. */
	public Object readImage(InputStream in) {
		try {
			return javax.microedition.lcdui.Image.createImage(in);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Makes a mutable image; type is ignored. */
	public Object createImage(int width, int height, int type) {
		return javax.microedition.lcdui.Image.createImage(width, height);
	}

	/** Decodes an image from bytes. */
	public Object decodeImage(byte[] data, int offset, int length) {
		return javax.microedition.lcdui.Image.createImage(data, offset, length);
	}

	/** Gets the graphics of a mutable image. */
	public Object createGraphics(Object nativeImage) {
		return ((javax.microedition.lcdui.Image) nativeImage).getGraphics();
	}

	public int getWidth(Object nativeImage) {
		return ((javax.microedition.lcdui.Image) nativeImage).getWidth();
	}

	public int getHeight(Object nativeImage) {
		return ((javax.microedition.lcdui.Image) nativeImage).getHeight();
	}

	/** Reads the ARGB pixels of a region into pixels from offset, one row after the other. */
	public void getRGB(Object nativeImage, int[] pixels, int offset, int x, int y, int w, int h) {
		((javax.microedition.lcdui.Image) nativeImage).getRGB(pixels, offset, w, x, y, w, h);
	}

	/** Scales an image to w x h (nearest neighbour). */
	public Object scale(Object nativeImage, int w, int h) {
		final int sw = getWidth(nativeImage);
		final int[] out = new int[w * h];
		new Image(nativeImage).scaleInto(sw, getHeight(nativeImage), h, w, new int[sw], out);
		return fromPixels(out, w, h);
	}
}
