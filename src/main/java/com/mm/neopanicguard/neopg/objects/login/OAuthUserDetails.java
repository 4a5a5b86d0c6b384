package com.mm.neopanicguard.neopg.objects.login;

/**
 * The "userdetails" object of an OAuth login payload; nothing reads its content.
 */
public class OAuthUserDetails {
}
