package app.util.functions

/**
 * Something that gives values of R; ValueTransform is one that computes them from a T.
 */
internal interface ValueSource<out R>
