// Stand-in for AndroidAnnotations 3's @RestService (AndroidAnnotations 4.8.0, which the build uses,
// moved it to org.androidannotations.rest.spring.annotations): marks a field for an injected REST client.
package org.androidannotations.annotations.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface RestService {
}
