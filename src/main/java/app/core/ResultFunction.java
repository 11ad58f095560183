package app.core;

/**
 * Common type of the app's function interfaces (app.function.Function3, Function4, ...): a function
 * whose call returns a value of type R.
 */
public interface ResultFunction<R> {
}
