package unnamed;

/**
 * An animated image holds data about multiple image frames.
 */
public final class AnimatedImage extends Image implements Animatable, Drawable {
	
	/* The scaled size of this image, if any. */
	private Dimension scaledSize;
	
	/* The real size of this image. */
	private Dimension baseSize;
	
	private long startTime = -1;
	
	/* Minimum time between two frame advances (ms). */
	private int frameInterval = 100;
	
	/* The frames in this animation. */
	private Frame[] frames;
	
	/* The total duration of this animation (ms). */
	private int duration;
	
	/* The current position in this animation (ms). */
	private int elapsed;
	
	private AnimatedImage() {
		super(null);
	}
	
	/**
	 * Gets the pixels of the current frame.
	 * Do not use this if you only want to render the image. Use <code>drawTo</code> instead.
	 * @return the pixels of the current frame
	 * @see #drawTo
	 */
	public final int[] getPixels() {
                final Image img = Image.createEmpty(getWidth(), getHeight(), -1);
                final Canvas c = img.getCanvas();
		drawTo(c, null, 0, 0);
		return img.getPixels();
	}
	
	/**
	 * Gets the cached pixels of the current frame.
	 * @return the cached pixels of the current frame
	 */
	public final int[] getCachedPixels() {
		return super.getPixels();
	}

	/**
	 * Creates a new animated image.
	 * @param d the total duration
	 * @param frames the frames of the animation
	 * @param base the base size of the animation
	 * @return the new animated image
	 * @throws IllegalArgumentException if the duration is negative or zero
	 */
	public static AnimatedImage create(int d, Frame[] frames, Dimension base) {
		if (d <= 0)
			throw new IllegalArgumentException("Illegal duration " + d);
		final AnimatedImage img = new AnimatedImage();
		img.duration = d;
		img.frames = frames;
		img.baseSize = base;
		return img;
	}
	
	private void setElapsed(int ms) {
		if (ms < 0 || ms > duration)
			return;
		elapsed = ms;
	}

	public final boolean isSmooth() {
		return true;
	}

    public final boolean advanceFrame() {
			if (startTime < 0) {
					startTime = System.currentTimeMillis();
					setElapsed(0);
					return true;
			} else {
					final long curTime = System.currentTimeMillis();
					if (curTime - startTime > frameInterval) {
							int diff = (int) (elapsed + (curTime - startTime));
							startTime = curTime;
							if (diff > duration)
								diff = 0;
							setElapsed(diff);
							return true;
					}
			}
			return false;
	}
    
    public final void draw(Canvas c) {
    	draw(c, null);
    }

	public final void draw(Canvas c, Geometry g) {
		float hratio = 1.0f;
		float vratio = 1.0f;
		if (g != null) {
                    hratio = (float)g.getSize().getWidth() / baseSize.getWidth();
                    vratio = (float)g.getSize().getHeight() / baseSize.getHeight();
		}
		drawFrames(c, hratio, vratio);
	}
    
    private void drawFrames(Canvas c, float hratio, float vratio) {
    	for (int i = 0; i < frames.length; i++) {
            int start = frames[i].getStart();
            if (start >= 0 && start > elapsed)
            	continue;
            int end = frames[i].getEnd();
            if (end >= 0 && end < elapsed)
            	continue;
            frames[i].setTime(elapsed);
            final Frame f = frames[i];
            final int alpha = f.alpha == null ? 255 : f.alpha.getValue();
            if (alpha == 0 || f.getImage() == null)
            	continue;
            final Image source = f.getImage();
            // Frames without an explicit size use their image's size, or 20 without an image
            final int w = (int) ((f.width == null ? f.getImage() != null ? f.getImage().getWidth() : 20 : f.width.getValue()) * hratio);
            final int h = (int) ((f.height == null ? f.getImage() != null ? f.getImage().getHeight() : 20 : f.height.getValue()) * vratio);
            Image img = source.scaled(w, h);
            if (alpha != 255)
            	img = img.withAlpha((byte) alpha);
            final int angle = f.rotation == null ? 0 : f.rotation.getValue();
            if (angle != 0)
            	img = img.rotate(angle);
            c.drawImage(img, (int) (f.x.getValue() * hratio), (int) (f.y.getValue() * vratio));
    	}
    }
    
    protected final void drawTo(Canvas c, Object tree, int x, int y) {
    	c.translate(x, y);
    	if (scaledSize != null)
            drawFrames(c, (float)scaledSize.getWidth() / baseSize.getWidth(),
                    (float)scaledSize.getHeight() / baseSize.getHeight());
    	else
            draw(c);
    	c.translate(-x, -y);
    }

    public final int getWidth() {
		if (scaledSize != null)
			return scaledSize.getWidth();
		else
			return baseSize.getWidth();
	}

    public final int getHeight() {
		if (scaledSize != null)
			return scaledSize.getHeight();
		else
			return baseSize.getHeight();
	}

	public final Image scaled(int w, int h) {
		final AnimatedImage img = new AnimatedImage();
		img.frameInterval = frameInterval;
		img.frames = frames;
		img.startTime = startTime;
		img.duration = duration;
		img.baseSize = baseSize;
		img.elapsed = elapsed;
		img.scaledSize = new Dimension(w, h);
			
		return img;
	}
}
