/*
 * Single-method callback that receives an integer index through onIndexChanged.
 */
package finance.list;

public interface IndexListener {
    void onIndexChanged(int index);
}
