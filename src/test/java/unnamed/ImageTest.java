/*
 * Exercises the Image and AnimatedImage classes on MicroEmulator's lcdui: loading a PNG from a
 * path, a stream or a byte range; creating images from pixels; sub-images, rotation, alpha and
 * nearest-neighbour scaling with its cache; and picking animation frames by time. Most checks read
 * ARGB arrays, either from getPixels or by drawing onto a white image with drawn(), and compare
 * them whole or through box() bounds. opaquePart sets fully transparent pixels to 0 so their
 * colour channels don't affect the comparisons.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Images and animated images over MicroEmulator's lcdui, as the program uses them. */
public class ImageTest {
    /**
     * Opaque ARGB colours. W equals the -1 that createEmpty takes as its fill.
     */
    private static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF;

    /** The pixels of tiny.png, 4 x 3, its fourth pixel transparent. */
    private static final int[] TINY = {
        R, G, B, 0,
        W, 0xFF000000, 0xFFFFFF00, 0xFF00FFFF,
        0xFF808080, 0xFFFF00FF, 0xFF102030, 0xFF405060};

    @BeforeClass
    public static void startEmulator() {
        DraroBex.Emulator.start();
    }

    private static int[] fill(int n, int color) {
        int[] px = new int[n];
        java.util.Arrays.fill(px, color);
        return px;
    }

    /** What img looks like drawn at 0, 0 onto a white w x h image. */
    private static int[] drawn(Image img, int w, int h) {
        // The -1 fill is opaque white, so any uncovered area reads as W.
        Image target = Image.createEmpty(w, h, -1);
        target.getCanvas().drawImage(img, 0, 0);
        return target.getPixels();
    }

    /** Bounds {x, y, right, bottom} and number of the pixels of one colour. */
    private static int[] box(int[] px, int stride, int color) {
        // The minimums start at stride and px.length and the maximums at 0, so a colour that never
        // appears leaves count b[4] at 0. Right and bottom are exclusive: red covering columns 2
        // to 7 gives 2 and 8.
        int[] b = {stride, px.length, 0, 0, 0};
        for (int i = 0; i < px.length; i++) {
            if (px[i] == color) {
                b[0] = Math.min(b[0], i % stride);
                b[1] = Math.min(b[1], i / stride);
                b[2] = Math.max(b[2], i % stride + 1);
                b[3] = Math.max(b[3], i / stride + 1);
                b[4]++;
            }
        }
        return b;
    }

    private static int[] opaquePart(int[] px) {
        int[] out = px.clone();
        for (int i = 0; i < out.length; i++) {
            // Any pixel with alpha 0 becomes 0, whatever its colour bits.
            if (out[i] >>> 24 == 0) {
                out[i] = 0;
            }
        }
        return out;
    }

    @Test
    public void loadsFromPathStreamAndBytes() throws Exception {
        assertArrayEquals(TINY, opaquePart(Image.load("/unnamed/tiny.png").getPixels()));

        InputStream in = getClass().getResourceAsStream("/unnamed/tiny.png");
        assertArrayEquals(TINY, opaquePart(Image.load(in).getPixels()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Three leading bytes before the PNG check that decode starts at the given offset, 3, and
        // reads size - 3 bytes.
        bytes.write(new byte[] {1, 2, 3});
        in = getClass().getResourceAsStream("/unnamed/tiny.png");
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        Image decoded = Image.decode(bytes.toByteArray(), 3, bytes.size() - 3);
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        assertArrayEquals(TINY, opaquePart(decoded.getPixels()));

        // One zero byte is not a readable SVG and gives an IOException.
        assertThrows(java.io.IOException.class, () -> Image.loadSvg("a.svg", true, new byte[1]));
    }

    @Test
    public void createsCopiesAndReadsPixels() {
        Image empty = Image.createEmpty(5, 4, -1);
        assertArrayEquals(fill(20, W), empty.getPixels());

        Image img = Image.createFromPixels(TINY, 4, 3);
        assertArrayEquals(TINY, opaquePart(img.getPixels()));
        // getPixels returns a new array on each call, while getCachedPixels keeps returning the
        // same array.
        assertNotSame(img.getPixels(), img.getPixels());
        int[] cached = img.getCachedPixels();
        assertSame(cached, img.getCachedPixels());
        assertArrayEquals(img.getPixels(), cached);

        // The 2 x 2 window at 1, 1 takes TINY[5], TINY[6], TINY[9] and TINY[10]. It holds no
        // transparent pixel, unlike the full image with its fourth pixel.
        Image sub = img.getSubimage(1, 1, 2, 2, true);
        assertArrayEquals(new int[] {0xFF000000, 0xFFFFFF00, 0xFFFF00FF, 0xFF102030}, sub.getPixels());
        assertTrue(sub.checkOpaque());
        assertFalse(img.checkOpaque());
    }

    @Test
    public void rotatesByQuarterTurnsAndAnyAngle() {
        // 3 x 2: a b c / d e f, drawn turned clockwise: d a / e b / f c
        int[] px = {1, 2, 3, 4, 5, 6};
        for (int i = 0; i < px.length; i++) {
            // Sets the alpha byte so all six test values are opaque.
            px[i] |= 0xFF000000;
        }
        // The turned image is 2 wide and 3 high, so the third column of the 3 x 3 target stays
        // white.
        int[] turned = drawn(Image.createFromPixels(px, 3, 2).rotate(90), 3, 3);
        assertArrayEquals(new int[] {px[3], px[0], W, px[4], px[1], W, px[5], px[2], W}, turned);

        // 20 x 10, left half red, right half blue; 45 degrees clockwise gives a 21 x 21 box
        int[] halves = new int[200];
        for (int i = 0; i < halves.length; i++) {
            halves[i] = i % 20 < 10 ? R : B;
        }
        Image img = Image.createFromPixels(halves, 20, 10).rotate(45);
        // The turned box is 20·cos45 + 10·sin45 ≈ 21.2 wide, and the same high; the test expects
        // 21.
        assertEquals(21, img.getWidth());
        assertEquals(21, img.getHeight());
        int[] p = img.getPixels();
        // (6, 6) lies in the red half and (15, 15) in the blue half. (15, 6) and the two corners
        // lie outside the turned rectangle and are transparent.
        assertEquals(R, p[6 + 6 * 21]);
        assertEquals(B, p[15 + 15 * 21]);
        assertEquals(0, p[15 + 6 * 21] >>> 24);
        assertEquals(0, p[0] >>> 24);
        assertEquals(0, p[20 + 20 * 21] >>> 24);
    }

    @Test
    public void withAlphaSetsTheAlphaOfOpaquePixels() {
        // Only the opaque pixel takes the new alpha; the transparent one stays 0.
        Image img = Image.createFromPixels(new int[] {R, 0}, 2, 1).withAlpha((byte) 0x80);
        assertArrayEquals(new int[] {0x80FF0000, 0}, opaquePart(img.getPixels()));
    }

    @Test
    public void scalesByNearestNeighbour() {
        Image img = Image.createFromPixels(new int[] {R, G, B, W}, 2, 2);
        Image big = img.scaled(4, 4);
        // Each source pixel becomes a 2 x 2 block. The same size then comes from the cache, and
        // scaleToWidth(4) and scaleToHeight(4) keep the 1:1 aspect and reach that cached image.
        assertArrayEquals(new int[] {R, R, G, G, R, R, G, G, B, B, W, W, B, B, W, W}, big.getPixels());
        assertSame(big, img.scaled(4, 4));
        assertSame(big, img.scaleToWidth(4));
        assertSame(big, img.scaleToHeight(4));

        Image wide = img.scaled(6, 2);
        assertArrayEquals(new int[] {R, R, R, G, G, G, B, B, B, W, W, W}, wide.getPixels());
        assertNotSame(big, wide);
        // Scaling to the image's own size returns the image itself.
        assertSame(img, img.scaled(2, 2));
    }

    @Test
    public void animatedImageDrawsFramesInTheirTimeWindow() throws Exception {
        Frame[] frames = new Frame[2];
        // The call is refused with IllegalArgumentException while the frames array holds only
        // nulls.
        assertThrows(IllegalArgumentException.class, () -> AnimatedImage.create(0, frames, new Dimension(10, 10)));

        // red from 0 to 100 ms at 1, 2 sized 3 x 4; blue from 100 ms on at 5, 0 at its own size 2 x 2
        frames[0] = new Frame(Image.createFromPixels(fill(4, R), 2, 2), 0, 100, new Frame.Value(1, 1), new Frame.Value(2, 2));
        frames[0].width = new Frame.Value(3, 3);
        frames[0].height = new Frame.Value(4, 4);
        frames[1] = new Frame(Image.createFromPixels(fill(4, B), 2, 2), 100, -1, new Frame.Value(5, 5), new Frame.Value(0, 0));
        AnimatedImage anim = AnimatedImage.create(10000, frames, new Dimension(10, 10));

        // The first advance reports a new frame; an immediate second one reports none.
        assertTrue(anim.advanceFrame());
        assertFalse(anim.advanceFrame());
        Image target = Image.createEmpty(20, 20, -1);
        anim.draw(target.getCanvas(), new Geometry(0, 0, 20, 20));
        int[] px = target.getPixels();
        // The 10 x 10 base drawn into 20 x 20 doubles everything: position 1, 2 becomes 2, 4 and
        // size 3 x 4 becomes 6 x 8, which is 48 red pixels.
        assertArrayEquals(new int[] {2, 4, 8, 12, 48}, box(px, 20, R));
        assertEquals(0, box(px, 20, B)[4]);

        // After 150 ms the 100 ms mark has passed, so the blue frame is current.
        Thread.sleep(150);
        assertTrue(anim.advanceFrame());
        px = drawn(anim, 10, 10);
        // At base size, blue sits at 5, 0 at its own 2 x 2, which is 4 pixels.
        assertArrayEquals(new int[] {5, 0, 7, 2, 4}, box(px, 10, B));
        assertEquals(0, box(px, 10, R)[4]);

        Image scaled = anim.scaled(20, 20);
        assertEquals(20, scaled.getWidth());
        // Scaling to 20 x 20 doubles the frame to 10, 0 and 4 x 4. Drawing it at 3, 3 moves that
        // to 13, 3, and the black fill at 0, 0 shows the canvas still draws afterwards.
        assertArrayEquals(new int[] {10, 0, 14, 4, 16}, box(scaled.getPixels(), 20, B));
        target = Image.createEmpty(30, 30, -1);
        Canvas c = target.getCanvas();
        c.drawImage(scaled, 3, 3);
        c.setColor(0);
        c.fillRect(0, 0, 1, 1);
        px = target.getPixels();
        assertArrayEquals(new int[] {13, 3, 17, 7, 16}, box(px, 30, B));
        assertEquals(0xFF000000, px[0]);
    }

    // Rules the images rest on

    @Test
    public void scaleCacheKeysOnWidthAndHeightAndIsSharedByCopies() {
        Image img = Image.createFromPixels(new int[] {R, G, B, W}, 2, 2);
        // The cache is keyed on both width and height, so the three sizes are three images. Asking
        // any copy for a size returns the one already made from the original, which shows the
        // copies share a single cache.
        Image a = img.scaled(4, 2);
        Image b = img.scaled(4, 4);
        Image c = img.scaled(3, 4);
        assertArrayEquals(new int[] {4, 2, 4, 4, 3, 4},
                new int[] {a.getWidth(), a.getHeight(), b.getWidth(), b.getHeight(), c.getWidth(), c.getHeight()});
        assertSame(c, a.scaled(3, 4));
        assertSame(a, c.scaled(4, 2));
    }

    @Test
    public void opacityAfterAlpha() {
        Image opaque = Image.createFromPixels(fill(4, 0xFF000000), 2, 2);
        assertTrue(opaque.checkOpaque());
        // Fading makes the image not opaque, and its scaled copy stays not opaque.
        Image faded = opaque.withAlpha((byte) 0x80);
        assertFalse(faded.checkOpaque());
        assertFalse(faded.scaled(4, 4).checkOpaque());

        // alpha above 0x7f scales half transparent pixels down too: 0x80 * 0xc0 / 0xff = 0x60
        Image half = Image.createFromPixels(new int[] {0x8000FF00}, 1, 1).withAlpha((byte) 0xC0);
        assertEquals(0x6000FF00, half.getPixels()[0]);

        // a faded image drawn over white blends like a fill with the same alpha
        int grey = drawn(faded, 1, 1)[0];
        // The faded black over white is a mix of the two, not either end.
        assertTrue(grey != W && grey != 0xFF000000);
        Image target = Image.createEmpty(1, 1, -1);
        Canvas c = target.getCanvas();
        c.setColor(0);
        // A black fill at the same alpha 0x80 must give exactly the same blend.
        c.fillRect(0, 0, 1, 1, (byte) 0x80);
        assertEquals(grey, target.getPixels()[0]);
    }

    @Test
    public void quarterTurnsStayADrawTransform() {
        int[] px = {R, G, B, 0xFF000000, W, 0xFF808080};
        Image img = Image.createFromPixels(px, 3, 2);
        Image turned = img.rotate(90);
        // A quarter turn leaves the stored pixels in source order; the turn is applied only when
        // the image is drawn.
        assertArrayEquals(px, turned.getPixels());
        int[] expected = drawn(turned, 3, 3);
        // the same turn through the pixels, and kept through scaling
        assertArrayEquals(expected, drawn(img.rotate(-270), 3, 3));
        assertArrayEquals(expected, drawn(turned.scaled(3, 2), 3, 3));
        assertArrayEquals(drawn(img.rotate(180), 3, 3), drawn(turned.rotate(90), 3, 3));

        // a turn of less than 90 degrees keeps the quarter turn the image has
        Image square = Image.createFromPixels(new int[] {R, G, B, W, R, G, B, W, R}, 3, 3);
        // 135 degrees must equal 90 then 45, and 45 then 90.
        int[] quarterAndHalf = drawn(square.rotate(135), 5, 5);
        assertArrayEquals(quarterAndHalf, drawn(square.rotate(90).rotate(45), 5, 5));
        assertArrayEquals(quarterAndHalf, drawn(square.rotate(45).rotate(90), 5, 5));
    }
}
