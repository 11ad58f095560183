package product;

/**
 * How one product row is drawn: the text colour of each of its columns.
 */
public class ProductRowStyle {
	public int[] colors;

	public ProductRowStyle() {
	}

	public ProductRowStyle(int[] colors) {
		this.colors = colors;
	}
}
