/*
 * Folder-scoped index contract: every operation receives the folder it acts on.
 */
package io.github.tortarex.git.storage;

import java.io.File;

/**
 * Index API.
 *
 */
public interface IGitIndex {

	Long next(File folder);

	<T> void bind(File folder, T item);

	<T> void unbind(File folder, T item);

	File directory(File folder, String name);

}
