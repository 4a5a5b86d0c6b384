package com.mm.neopanicguard.neopg.api.login;

import com.mm.neopanicguard.neopg.objects.login.LoginResponse;

import org.springframework.util.MultiValueMap;

/**
 * Sign-in with the form built by OAuthRequestBuilder.
 */
public interface LoginApi {

    void setRootUrl(String rootUrl);

    LoginResponse signIn(MultiValueMap args);
}
