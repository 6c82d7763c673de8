// Stand-in for Fotoapparat's UpdateConfiguration: a new flash setting for a running camera.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash

/**
 * Only the flash, unlike Fotoapparat's, which takes more settings.
 */
class UpdateConfiguration(val flashMode: Flash)
