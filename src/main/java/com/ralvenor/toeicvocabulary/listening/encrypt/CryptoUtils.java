package com.ralvenor.toeicvocabulary.listening.encrypt;

import java.security.GeneralSecurityException;

/**
 * The level files are encrypted, and neither their key nor their decoder is in these sources,
 * so decrypt always refuses; VocabularyDatabase.loadLevel turns that into null.
 */
public class CryptoUtils {

    public static String decrypt(String key, String message) throws Exception {
        if (key == null || key.isEmpty()) {
            throw new GeneralSecurityException("No key for the level data");
        }
        throw new GeneralSecurityException("The level data is hidden: no decoder in these sources");
    }
}
