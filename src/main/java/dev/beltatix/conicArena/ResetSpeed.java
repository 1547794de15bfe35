/*
 * Reset pace levels that ConfigManager maps to delay and blocks-per-tick defaults.
 */
package dev.beltatix.conicArena;

public enum ResetSpeed {
    SLOW, NORMAL, FAST, EXTREME, INSTANT
}
