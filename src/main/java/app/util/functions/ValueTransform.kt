/*
 * Names a one-argument function from T to R as one type.
 */
package app.util.functions

internal interface ValueTransform<T, R> : Function<R>, (T) -> R
