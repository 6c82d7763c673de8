// Stand-in for Fotoapparat's preview Frame: its size and its NV21 image bytes.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/**
 * No rotation, which Fotoapparat's Frame also carries.
 */
class Frame(val size: Resolution, val image: ByteArray)
