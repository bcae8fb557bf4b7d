package io.github.tortarex.git.storage.identity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the field as business key when persisting the object.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GitKey {

	/**
	 * Defaults to 0, so keys without an explicit order all tie.
	 */
	int order() default 0;

}
