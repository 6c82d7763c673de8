/*
 * Subclasses HashMap without adding members, so any instance can be passed where a HashMap is
 * expected.
 */
package com.gardevia.analytics

class HashMapView<T,V>: HashMap<T,V>()
