// Stand-in for Fotoapparat's preview Frame (io.b.k.a_2 under the callers' shortened names):
// `a()` is its size, `b()` its NV21 image bytes.
package io.b.k

import io.b.j.Resolution

class a_2(private val size: Resolution, private val image: ByteArray) {
    fun a(): Resolution = size
    fun b(): ByteArray = image
}
