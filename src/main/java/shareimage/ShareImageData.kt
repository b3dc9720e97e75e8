package shareimage

import java.io.File

/**
 * The image part of a share: whether an image is shared, and its file (may be filled in later).
 */
class ShareImageData(val isImage: Boolean, var file: File? = null)
