package com.mm.neopanicguard.neopg.objects;

/**
 * A contact picked from the phone book; a blank one has an empty name and no emails or phones.
 */
public class Contact {
    public String name = "";
    public String[] emails = new String[0];
    public String[] phones = new String[0];
}
