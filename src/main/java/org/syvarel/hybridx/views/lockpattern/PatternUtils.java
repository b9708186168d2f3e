/*
 * Turns a list of pattern cells into a compact digit string, one character per cell.
 */
package org.syvarel.hybridx.views.lockpattern;

import java.util.List;

public class PatternUtils {
    /**
     * One digit per cell in drawing order, the cell's index row * 3 + column (0 to 8), e.g. the
     * top row left to right is "012". A null pattern gives "".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // '0' plus 0 to 8 stays a digit; for example, row 2, column 1 gives '7'. An empty list
            // gives an empty string.
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}
