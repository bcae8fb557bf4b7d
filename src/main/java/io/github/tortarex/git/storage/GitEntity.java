package io.github.tortarex.git.storage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define persistence root information for the target class.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GitEntity {

	/**
	 * Required with no default, so every annotated class must name its root.
	 */
	String value();

}
