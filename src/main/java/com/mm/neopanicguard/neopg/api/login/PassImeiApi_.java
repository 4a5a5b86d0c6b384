/*
 * Sends a device IMEI to the server inside the request URL of an otherwise empty form POST. It
 * uses the same form-writing, Gson-reading RestTemplate setup as the sign-in client, and
 * setRootUrl must be called before passImei.
 */
package com.mm.neopanicguard.neopg.api.login;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.APILoggingInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PassImeiApi_ implements PassImeiApi {
  private RestTemplate restTemplate;

  private String rootUrl;

  public PassImeiApi_(Context context_) {
    restTemplate = new RestTemplate();
    rootUrl = "";
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
    restTemplate.getInterceptors().add(new APILoggingInterceptor());
  }

  public void setRootUrl(String rootUrl_) {
    rootUrl = rootUrl_;
  }

  public void passImei(String imei) {
      // The form map stays empty because the IMEI is carried only in the URL.
      MultiValueMap<String, String> fields = new LinkedMultiValueMap<String, String>();
      HttpEntity<?> requestEntity_ = new HttpEntity<Object>(fields);
      Map<String, Object> urlVariables = new HashMap<String, Object>();
      urlVariables.put("imei", imei);
      // RestTemplate fills {imei} from urlVariables and URL-encodes it. The template already
      // starts with '/', so rootUrl should not end with one. The response class is null, so no
      // reply body is converted, and only a failing status throws.
      restTemplate.exchange(rootUrl
              + "/p24p&IMEI={imei}", HttpMethod.POST, requestEntity_, (Class)null, urlVariables);
  }
}
