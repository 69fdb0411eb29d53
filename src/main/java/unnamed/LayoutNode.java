package unnamed;

/**
 * One segment of laid-out text: its row, its x offset, its color and label. next links nodes
 * into a chain.
 */
public class LayoutNode {
    public int row;
    public int indent;
    public int color;
    public String label;
    public LayoutNode next;
}
