/*
 * Strips accent marks by decomposing text to NFD and deleting every combining mark character.
 */
package com.syrevan.BalanceClub.library;

import java.text.Normalizer;

public class StringUtils {

    /**
     * "João" to "Joao"; null stays null.
     */
    public static String stripAccents(String text) {
        if (text == null) return null;
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
