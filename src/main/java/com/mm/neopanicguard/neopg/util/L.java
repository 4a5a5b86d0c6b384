/*
 * Provides logging entry points whose bodies are empty, so every call is discarded.
 */
package com.mm.neopanicguard.neopg.util;

/**
 *  Logging (no-op).
 */
public class L {
    public static void e(final String text, Throwable t) {
    }
    public static void d(final String text) {
    }
    public static void e(final String text) {
    }
}
