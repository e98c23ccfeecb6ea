/*
 * Computes a value on first read and caches it, with a lock that defaults to the instance itself.
 * UNINITIALIZED_VALUE marks the empty cache, so a null result still counts as cached.
 */
package app.util

import java.io.Serializable

internal open class LazyValue<out T>(
        initializer: () -> T, lock: Any? = null)
    : Lazy<T>, Serializable {

    @Volatile private var cachedValue: Any? = UNINITIALIZED_VALUE

    private var initializer: (() -> T)? = initializer
    private val lock: Any = lock ?: this

    // Double-checked locking: the initializer runs at most once.
    override val value: T
        get() {
            val cachedValue1: Any? = this.cachedValue
            return if (cachedValue1 !== UNINITIALIZED_VALUE) cachedValue1 as T
            else synchronized(lock) {
                val cachedValue2: Any? = this.cachedValue
                return if (cachedValue2 !== UNINITIALIZED_VALUE) cachedValue2 as T
                else {
                    val typedValue: T = this.initializer!!()
                    this.cachedValue = typedValue
                    // Dropping the initializer after storing the value releases whatever it
                    // captured; later reads return the cached value and never reach it.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}

/**
 * Marks a LazyValue whose initializer has not run yet.
 */
internal object UNINITIALIZED_VALUE
