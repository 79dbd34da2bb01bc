/*
 * Turns a drawn pattern into a hex SHA-1 string, so patterns can be stored and compared as text.
 * Each cell index is one digit from 0 to 8, so cells (0,0), (1,1), (2,2) become "048" before
 * hashing. The same dots joined in another order give another string.
 */
package com.melterex.crookcatches.ui.PatternLock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PatternHelper {

    /** The SHA-1 of the cells' indexes (row * 3 + column) in drawing order, as hex. */
    public static String patternToString(List<PatternView.Cell> pattern) {
        StringBuilder cells = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            cells.append(cell.getRow() * PatternView.SIZE + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(cells.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
