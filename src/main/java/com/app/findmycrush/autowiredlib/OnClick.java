/*
 * Annotation for methods, kept at runtime, with an integer id that is -1 when not given.
 */
package com.app.findmycrush.autowiredlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {

    int id() default -1;
}
