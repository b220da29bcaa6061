package com.teldelor.quranmp3;

// Holds the shared instance
final class TokenHolderA {
    /**
     * Built once at class initialization; every reader shares this instance.
     */
    public static final ConstructorTokenA token = new ConstructorTokenA((byte) 0);
}
