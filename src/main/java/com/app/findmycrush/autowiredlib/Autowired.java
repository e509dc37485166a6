/*
 * Annotation for fields, kept at runtime so reflection can read it, with an optional string id.
 */
package com.app.findmycrush.autowiredlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Autowired {

    String id() default "";
}
