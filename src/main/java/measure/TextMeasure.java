package measure;

import chart.TextMetrics;

/**
 * The measured size of a text, under the name one version of the intraday diagram gives it.
 */
public class TextMeasure extends TextMetrics {
}
