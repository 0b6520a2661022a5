/*
 * A method annotation kept at runtime that carries an integer priority, which is zero when
 * omitted, for code that reads it by reflection.
 */
package com.xm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Priority {
  int priority() default 0;
}
