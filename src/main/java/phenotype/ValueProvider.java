/*
 * A single-method supplier: get returns a value of type V.
 */
package phenotype;

interface ValueProvider<V> {
    V get();
}
