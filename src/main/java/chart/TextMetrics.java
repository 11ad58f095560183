package chart;

/**
 * The size a text takes when drawn (StockDrawer.measureText fills it): width and height in whole
 * pixels (rounded up), and the number of lines.
 */
public class TextMetrics {
	public int width;
	public int height;
	public int lineCount;
}
