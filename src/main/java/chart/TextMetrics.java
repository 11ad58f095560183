package chart;

/**
 * The size a text takes when drawn (StockDrawer.measureText fills it): width and height in
 * pixels, and the number of lines.
 */
public class TextMetrics {
	public float width;
	public float height;
	public int lineCount;
}
