/*
 * Mutable width and height pair; only code in this package can create or change it, while any code
 * can read it.
 */
package transition;

public class Dimensions {
    private int width;
    private int height;

    Dimensions() {
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    void setWidth(int width) {
        this.width = width;
    }
}
