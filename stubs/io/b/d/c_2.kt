// Stand-in for Fotoapparat's UpdateConfiguration (io.b.d.c_2 under the callers' shortened
// names): a new flash setting for a running camera.
package io.b.d

import io.b.j.Flash

class c_2(val flashMode: Flash)
