package unnamed;

/**
 * next links nodes into a chain.
 */
public class LayoutNode {
    public int width;
    public int height;
    public int level;
    public String label;
    public LayoutNode next;
}
