/*
 * Declares no resource IDs, only a private constructor, so the class offers nothing to read or
 * instantiate.
 */
package com.dratetia.textsticker;

public final class R$fraction {
    private R$fraction() {
    }
}
