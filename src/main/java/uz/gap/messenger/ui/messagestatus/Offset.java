/*
 * Holds four integer insets (left, top, right, bottom) and compares them by value. Width and
 * height are the sums of opposite sides. The paired setters set symmetric insets in one call.
 */
package uz.gap.messenger.ui.messagestatus;

public final class Offset {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Offset(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    /**
     * Sets both vertical insets, so getHeight becomes 2 × value.
     */
    public final void setTopAndBottom(int value) {
        top = value;
        bottom = value;
    }


    public final int getRight() {
        return right;
    }

    public final void setBottom(int value) {
        bottom = value;
    }

    /**
     * Sets both horizontal insets, so getWidth becomes 2 × value.
     */
    public final void setLeftAndRight(int value) {
        left = value;
        right = value;
    }

    public final void setRight(int value) {
        right = value;
    }

    /**
     * Total horizontal inset: left 4 and right 6 give 10.
     */
    public final int getWidth() {
        return left + right;
    }

    public final int getHeight() {
        return top + bottom;
    }

    /**
     * Copies the field values, so this instance can be reused without sharing state with other.
     */
    public final void copyFrom(Offset other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public Offset() {
        this(0, 0, 0, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Offset)) {
            return false;
        }
        Offset other = (Offset) o;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // Combines all four fields with the usual 31 multiplier, so offsets that are equal hash
        // equally, matching equals.
        return ((Integer.hashCode(left) * 31 + Integer.hashCode(top)) * 31 + Integer.hashCode(right)) * 31 + Integer.hashCode(bottom);
    }

    @Override
    public String toString() {
        return "Offset(left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ")";
    }
}
