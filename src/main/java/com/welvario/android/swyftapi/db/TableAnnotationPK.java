/*
 * Runtime-retained annotation holding primary key column text; the empty default means no PRIMARY
 * KEY clause is added.
 */
package com.welvario.android.swyftapi.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableAnnotationPK {

	String primaryKey() default "";
}
