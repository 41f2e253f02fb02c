package unnamed;

/**
 * Something that changes as time passes.
 */
public interface Animatable {
	/** Moves on to the frame for the current time; true if it changed. */
	boolean advanceFrame();
}
