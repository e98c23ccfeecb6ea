/*
 * Puts each pair into the given map and returns it; later pairs overwrite earlier duplicate keys.
 */
package app.util.collections

import app.util.Pair

internal object CollectionMaps {

    @JvmStatic
    fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMap(map: M): M {
        for (pair in this) {
            map.put(pair.first, pair.second)
        }
        return map
    }

}
