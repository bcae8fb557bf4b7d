/*
 * Unchecked exception whose only constructor takes both a message and a cause.
 */
package io.github.tortarex.git.storage.exceptions;

/**
 * Storage specific exception.
 *
 */
public class GitStorageException extends RuntimeException {

	public GitStorageException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
