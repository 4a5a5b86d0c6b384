package com.mm.neopanicguard.neopg.objects;

/**
 * Google geocoding reply; nothing reads its content.
 */
public class AddressName {
}
