package com.mm.neopanicguard.neopg.objects;

/**
 * Google directions reply; nothing reads its content.
 */
public class DirectionGson {
}
