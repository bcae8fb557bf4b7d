package io.github.tortarex.git.storage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the alias type that will take effect on persistence for the target
 * interface.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GitAlias {

	/**
	 * Required with no default: each use must name the type persisted instead.
	 */
	Class<?> value();

}
