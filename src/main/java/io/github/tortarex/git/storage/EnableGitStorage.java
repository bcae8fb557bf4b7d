/*
 * Annotating a configuration class with this imports the nested GitStorage configuration, whose
 * component scan registers this package's Spring components in the application context.
 */
package io.github.tortarex.git.storage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Enable Git persistence automatic configuration.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(EnableGitStorage.GitStorage.class)
public @interface EnableGitStorage {

	/**
	 * Declares no beans itself; everything comes from the scan, which also reaches subpackages.
	 */
	@Configuration
	@ComponentScan("io.github.tortarex.git.storage")
	public static class GitStorage {
	}
}
