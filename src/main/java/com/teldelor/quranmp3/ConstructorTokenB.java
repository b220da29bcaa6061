/*
 * Instances come only from the package-private constructor, which ignores its byte; TokenHolderB
 * creates one.
 */
package com.teldelor.quranmp3;

public final class ConstructorTokenB {
    private ConstructorTokenB() { }

    ConstructorTokenB(final byte unused) {
        this();
    }
}
