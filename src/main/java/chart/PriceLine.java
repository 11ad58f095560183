package chart;

/**
 * The point of a chart under the crosshair: the index of its data point and where it is drawn.
 */
public class PriceLine {
	public int index;
	public float x;
	public float y;
}
