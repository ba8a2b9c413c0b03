/*
 * Serializable holder for a LinkedHashMap, which keeps its entries' insertion order.
 */
package com.prinerel.model

import java.io.Serializable
import java.util.LinkedHashMap

data class LinkedHashMapWrapper<K: Any, V>(
    var map: LinkedHashMap<K, V>
) : Serializable
