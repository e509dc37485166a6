/*
 * Marker annotation for fields that carries no values and is kept at runtime for reflection.
 */
package com.app.findmycrush.autowiredlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HideOnLoad {

}
