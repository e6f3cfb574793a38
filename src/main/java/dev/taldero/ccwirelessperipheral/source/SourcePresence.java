/*
 * Outcomes of checking a linked source computer; only PRESENT allows operations, and
 * definitelyGone covers MISSING, BLOCK_MISMATCH and COMPUTER_ID_MISMATCH only.
 */
package dev.taldero.ccwirelessperipheral.source;

public enum SourcePresence {
    PRESENT,
    MISSING,
    UNLOADED,
    BLOCK_ENTITY_UNAVAILABLE,
    UNKNOWN_DIMENSION,
    BLOCK_MISMATCH,
    COMPUTER_ID_MISMATCH,
    COMPATIBILITY_ERROR,
    STORAGE_READ_ONLY;

    public boolean present() {
        return this == PRESENT;
    }

    public boolean definitelyGone() {
        return this == MISSING || this == BLOCK_MISMATCH || this == COMPUTER_ID_MISMATCH;
    }

    public boolean operationAllowed() {
        return this == PRESENT;
    }
}
