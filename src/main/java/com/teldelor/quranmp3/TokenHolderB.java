package com.teldelor.quranmp3;

// Holds the shared instance
final class TokenHolderB {
    /**
     * Built once at class initialization; every reader shares this instance.
     */
    public static final ConstructorTokenB token = new ConstructorTokenB((byte) 0);
}
