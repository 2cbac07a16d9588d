/*
 * Declares an empty FileProvider subclass, so it inherits all of FileProvider's behavior
 * unchanged.
 */
package com.ralrario.insapp.provider

import androidx.core.content.FileProvider

class XysFileProvider : FileProvider()
