/*
 * Instances come only from the package-private constructor, which ignores its byte; TokenHolderA
 * creates one.
 */
package com.teldelor.quranmp3;

public final class ConstructorTokenA {
    private ConstructorTokenA() { }

    ConstructorTokenA(final byte unused) {
        this();
    }
}
