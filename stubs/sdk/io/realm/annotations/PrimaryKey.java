/*
 * Stands in for Realm Java's API (io.realm.annotations.PrimaryKey) on the JVM: marks the field
 * whose value identifies a stored object; a Realm replaces the stored object with the same value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {}
