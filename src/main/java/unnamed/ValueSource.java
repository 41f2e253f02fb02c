package unnamed;

/** Makes the node that shows one value; selected marks the value that is chosen. */
public interface ValueSource {
    Node getNode(Object value, int index, boolean selected);
}
