package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * An image is a picture.
 */
public class Image {
	/* The physical image. */
	private Object nativeImage;
	
	/* The rotation angle. */
	private int rotation;

	private boolean opaque, opaqueChecked = false;
	private long lastTime = -1;
	
	private boolean smooth;
	private byte[] data;
	private String path;
	
	protected Image(Object nativeImage) {
		this.nativeImage = nativeImage;
		this.smooth = false;
	}

	private Image(int[] pixels, int width, int height) {
		this(Settings.getInstance().getRenderer().fromPixels(pixels, width, height));
	}

	/* Weak table of scaled copies of this image. */
	private WeakReference scaleCacheRef;
        /* Weak cache of the extracted pixels. */
        private WeakReference pixelCache;
	
	private Hashtable cacheTable() {
		final Hashtable table;
		if (scaleCacheRef == null) {
			table = new Hashtable();
			scaleCacheRef = new WeakReference(table);
			return table;
		}
		table = (Hashtable) scaleCacheRef.get();
		if (table == null) {
			final Hashtable t = new Hashtable();
			scaleCacheRef = new WeakReference(t);
			return t;
		}
		return table;
	}
	
	final Image findCached(Dimension d) {
		final WeakReference r = (WeakReference) cacheTable().get(d);
		if (r != null)
			return ((Image) r.get());
		else
			return null;
	}

	final void cache(Dimension d, Image i) {
		final WeakReference r = new WeakReference(i);
		cacheTable().put(d, r);
	}

	void setOpaque(boolean op) {
		opaque = op;
		opaqueChecked = true;
	}

	/**
	 * Would create a new Svg Image; SVG is not supported here.
	 * @param name the name of the image to load
	 * @param smooth should the image be smoothened when drawn scaled?
         * @param svg_data the svg data
	 * @return never returns normally
	 * @throws IOException always
	 */
	public static Image loadSvg(String name, boolean smooth, byte[] svg_data) throws IOException {
		throw new IOException("SVG is not supported by this implementation");
	}
	

	/**
	 * Gets a subimage of this image.
	 * @param x the x position in pixels
	 * @param y the y position in pixels
	 * @param width the width
	 * @param height the height
	 * @param transparent should the image be transparent?
	 * @return the image
	 */
	public Image getSubimage(int x, int y, int width, int height, boolean transparent) {
		final int[] pixels = new int[width * height];
		copyPixels(pixels, 0, x, y, width, height);
		final Image img = new Image(Settings.getInstance().getRenderer().fromPixels(pixels, width, height));
		img.opaque = opaque;
		img.opaqueChecked = opaqueChecked;
		return img;
	}

	/**
	 * Rotates the image.
	 * @param degrees the integral rotation angle in degrees
	 */
	public Image rotate(int degrees) {
		final Renderer r = Settings.getInstance().getRenderer();
		if (r.supportsRotation()) {
			if (degrees >= 90) {
				final int base;
				final int base_rotation;
				if (rotation != 0)
					base_rotation = (rotation + degrees) % 360;
				else
					base_rotation = degrees % 360;
				base = degrees % 90;
				final int adjust = base_rotation - base;
				final Image old_i;
				if (base != 0) {
					old_i = new Image(Settings.getInstance().getRenderer().rotate(nativeImage, base));
				} else
					old_i = new Image(nativeImage);
				old_i.rotation = adjust;
				return old_i;
			}
			if (degrees != 0) {
				final Image i = new Image(Settings.getInstance().getRenderer().rotate(nativeImage, degrees));
				i.rotation = rotation;
				return i;
			}
			return this;
		} else {
			return new Image(Settings.getInstance().getRenderer().rotate(nativeImage, degrees));
		}
	}

	/**
	 * Transforms the alpha for every pixel in the image to
	 * what you want.
	 * @param alpha the alpha value (0x0-0xff)
	 * @return the transformed image
	 */
	public final Image withAlpha(byte alpha) {
		final int w = getWidth();
		final int h = getHeight();
		final int size = w * h;
		final int[] pixels = getPixels();
		final int target_alpha = (alpha << 24) & 0xFF000000;
		final float ratio = (alpha & 0xFF) / 255f;
		for (int i = 0; i < size; i++) {
			int a = (pixels[i] >>> 24);
			if (a == 0) continue;
			if (a == 0xFF) {
				pixels[i] &= 0x00FFFFFF;
				pixels[i] |= target_alpha;
			} else {
				a = (int)((a / 255f) * ratio * 255);
				final int nrm = (a << 24) & 0xFF000000;
				pixels[i] &= 0x00FFFFFF;
				pixels[i] |= nrm;
			}
		}
		final Image ni = new Image(pixels, w, h);
		ni.opaqueChecked = true;
		ni.opaque = false;
		return ni;
	}
	
	/**
	 * Loads an image from the resource path.
	 * @param path the resource path
	 * @return the image
	 */
	public static Image load(String path) {
            try {
                    return new Image(Settings.getInstance().getRenderer().loadImage(path));
            } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    return new Image(Settings.getInstance().getRenderer().loadImage(path));
            }
	}
	
	/**
	 * Loads an image from anything that can be opened using
	 * <code>java.io.InputStream</code>.
	 * @param in the input stream to load from
	 * @return the image
	 */
	public static Image load(InputStream in) {
            try {
                    return new Image(Settings.getInstance().getRenderer().readImage(in));
            } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    return new Image(Settings.getInstance().getRenderer().readImage(in));
            }
	}
	
	/**
	 * Creates a new image from pixels.
	 * @param pixels the pixels
	 * @param width the width
	 * @param height the height
	 * @return the new image
	 */
	public static Image createFromPixels(int[] pixels, int width, int height) {
            try {
                    return new Image(Settings.getInstance().getRenderer().fromPixels(pixels, width, height));
            } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    return new Image(Settings.getInstance().getRenderer().fromPixels(pixels, width, height));
            }
	}
	
	/**
	 * Creates a new empty image with the specified dimensions.
	 * @param width the width
	 * @param height the height
	 * @param type ignored
	 * @return the new image
	 */
	public static Image createEmpty(int width, int height, int type) {
            try {
                    return new Image(Settings.getInstance().getRenderer().createImage(width, height, -1));
            } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    return new Image(Settings.getInstance().getRenderer().createImage(width, height, -1));
            }
	}
	
	/**
	 * Loads an image from memory.
	 * @param buffer the buffer containing the image data
	 * @param offset the offset in the buffer
	 * @param length the length of the data to load
	 * @return the image
	 */
	public static Image decode(byte[] buffer, int offset, int length) {
            try {
                    return new Image(Settings.getInstance().getRenderer().decodeImage(buffer, offset, length));
            } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    return new Image(Settings.getInstance().getRenderer().decodeImage(buffer, offset, length));
            }
	}

	/**
	 * Gets a canvas that draws onto this image.
	 */
        public Canvas getCanvas() {
            return new Canvas(Settings.getInstance().getRenderer().createGraphics(nativeImage));
        }

        public int getWidth() {
            return Settings.getInstance().getRenderer().getWidth(nativeImage);
        }

        public int getHeight() {
            return Settings.getInstance().getRenderer().getHeight(nativeImage);
        }

	protected void drawTo(Canvas c, Object tree, int x, int y) {
            c.drawNative(nativeImage, x, y, rotation);
	}

        void copyPixels(int[] pixels, int offset, int x, int y, int width, int height) {
            Settings.getInstance().getRenderer().getRGB(nativeImage, pixels, offset, x, y, width, height);
        }

	/**
	 * Gets the pixels of this image.
	 * This will extract the pixels from the image. If you only want to draw
	 * the pixels on the screen, use <code>drawTo</code> instead.
	 * @return the pixels of this image
	 * @see #drawTo
	 */
	public int[] getPixels() {
                return readPixels();
	}

	/**
	 * Gets the cached pixels of this image.
	 * @see #getPixels
	 */
	public int[] getCachedPixels() {
            final int[] pixels;
            if (pixelCache != null) {
                pixels = (int[]) pixelCache.get();
            } else
                pixels = null;
            final int[] newPixels;
            if (pixels != null)
                newPixels = pixels;
            else {
                newPixels = readPixels();
                    pixelCache = new WeakReference(newPixels);
            }
            return newPixels;
	}

	int[] readPixels() {
            final int w = getWidth();
            final int h = getHeight();
            final int[] pixels = new int[w * h];
            copyPixels(pixels, 0, 0, 0, w, h);
            return pixels;
	}

	/**
	 * Scales this image to the specified width. Keeps
	 * aspect ratio.
	 * @param width the new width
	 * @return the new image
	 */
	public Image scaleToWidth(int width) {
		final float ratio = width / (float)getWidth();
		return scaled(width, (int)(getHeight() * ratio));
	}
	
	/**
	 * Scales this image to the specified height. Keeps
	 * aspect ratio.
	 * @param height the new height
	 * @return the new image
	 */
	public Image scaleToHeight(int height) {
		final float ratio = height / (float)getHeight();
		return scaled((int)(getWidth() * ratio), height);
	}
	
	/**
	 * Scales this image. This will resize the image to the
	 * specified dimensions, not keeping the aspect ratio.
	 * @param w the new width
	 * @param h the new height
	 * @return the new image
	 */
	public Image scaled(int w, int h) {
		if (w == getWidth() && h == getHeight())
			return this;

		if (w == -1)
			return scaleToHeight(h);
		else if (h == -1)
			return scaleToWidth(w);

		Image img = findCached(new Dimension(w, h));
		if (img != null)
			return img;
		
		if (data != null) {
			try {
				img = loadSvg(path, smooth, data);
			} catch (IOException e) {
				img = new Image(nativeImage);
			}
		} else
			img = new Image(nativeImage);
		img.scaleCacheRef = scaleCacheRef;
		img.resize(w, h);
		img.rotation = this.rotation;
		img.smooth = smooth;
		img.path = path;
		img.data = data;
		this.cache(new Dimension(w, h), img);
		return img;
	}

	/**
	 * Resizes this image to the specified width and height.
	 * @param w the new width
	 * @param h the new height
	 */
	public void resize(int w, int h) {
		nativeImage = Settings.getInstance().getRenderer().scale(nativeImage, w, h);
	}

	final boolean scaleInto(int srcWidth, int srcHeight, int dstHeight, int dstWidth, int[] buf, int[] out) {
		int ycoord = (srcHeight << 16) / dstHeight;
		int xcoord = (srcWidth << 16) / dstWidth;
		int c = xcoord / 2;
		int minj = ycoord / 2;

		// Opacity is only recomputed when not known yet and the limit is small
		boolean trackOpacity = (Settings.getInstance().getMemoryLimit() <= 0x10000) && !opaqueChecked;
		boolean opaque = true;

		int i, j;
		for (i = 0; i < dstHeight; i++) {
			copyPixels(buf, 0, 0, minj >> 16, srcWidth, 1);
			for (j = 0; j < dstWidth; j++) {
				int r = c >> 16;
				int k = j + i * dstWidth;
				if (k >= 0 && k < out.length && r < buf.length) {
					out[k] = buf[r];
					opaque = trackOpacity && opaque && (buf[r] & 0xFF000000) == 0xFF000000;
				}
				c += xcoord;
			}
			minj += ycoord;
			c = xcoord / 2;
		}
		if (trackOpacity)
			this.opaque = opaque;
		return this.opaque;
	}

	public boolean isSmooth() {
		return smooth;
	}

    public boolean advanceFrame() {
        lastTime = System.currentTimeMillis();
        return false;
    }

	public boolean checkOpaque() {
		if (!opaqueChecked) {
			final int[] pixels = getCachedPixels();
			boolean opaque = true;
			for (int i = 0; i < pixels.length; i++) {
				if ((pixels[i] & 0xFF000000) != 0xFF000000) {
					opaque = false;
					break;
				}
			}
			this.opaque = opaque;
			opaqueChecked = true;
		}
		return this.opaque;
	}
}
