package chart;

/** What a CircleView writes beside its selected slice: the item's name and its rate (percent). */
public interface CircleViewInterface {
    String getItemName(int n);

    String getItemRate(int n);
}
