package io.github.tortarex.git.storage;

import java.io.File;
import java.util.List;

/**
 * Storage API.
 *
 */
public interface IGitStorage {

	<T> boolean exists(File folder, Class<T> clazz, T item);

	<T> boolean exists(File folder, Class<T> clazz, Object... ids);

	<T> T write(File folder, Class<T> clazz, T item);

	<T> T read(File folder, Class<T> clazz, T item);

	<T> T read(File folder, Class<T> clazz, Object... ids);

	<T> T delete(File folder, Class<T> clazz, T item);

	<T> T delete(File folder, Class<T> clazz, Object... ids);

	<T> List<T> all(File folder, Class<T> clazz);

	<T> long count(File folder, Class<T> clazz);

}
