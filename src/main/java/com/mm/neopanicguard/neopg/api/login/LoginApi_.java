/*
 * Sets up a Spring RestTemplate that writes form data and reads JSON with Gson, then offers one
 * sign-in call. The caller sets the root URL first. signIn then posts the given form map to the
 * root URL plus "auth" and returns the parsed LoginResponse body.
 */
package com.mm.neopanicguard.neopg.api.login;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.APILoggingInterceptor;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class LoginApi_ implements LoginApi {
  private RestTemplate restTemplate;

  private String rootUrl;

  public LoginApi_(Context context_) {
    restTemplate = new RestTemplate();
    rootUrl = "";
    // Clearing the list first leaves exactly two converters: the form converter, which writes the
    // MultiValueMap body, and the Gson converter, which reads the JSON reply.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
    restTemplate.getInterceptors().add(new APILoggingInterceptor());
  }

  public void setRootUrl(String rootUrl_) {
    // signIn appends "auth" straight onto this value, so it must end with its own separator. The
    // empty default gives the relative URL "auth".
    rootUrl = rootUrl_;
  }

  public LoginResponse signIn(MultiValueMap args) {
    final HttpHeaders headers_ = new HttpHeaders();
    List<MediaType> listOfMediaType_ = Collections.singletonList(MediaType.parseMediaType("multipart/form-data"));
    headers_.setAccept(listOfMediaType_);
    HttpEntity<?> requestEntity_ = new HttpEntity<Object>(args, headers_);
    // With the default error handler, a non-2xx status throws from exchange and never reaches
    // getBody. A reply with no body makes getBody return null.
    HttpEntity<LoginResponse> httpEntity_ = restTemplate.exchange(rootUrl
        + "auth", HttpMethod.POST, requestEntity_, LoginResponse.class);
    LoginResponse _result = httpEntity_.getBody();
    return _result;
  }
}
