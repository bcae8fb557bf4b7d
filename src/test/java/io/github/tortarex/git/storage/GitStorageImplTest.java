/*
 * Exercises the storage bean against real files. Each test instance builds a Spring context from
 * @EnableGitStorage and uses a new folder under target. A helper writes Item objects, and the
 * tests check sequence ids, key-based reads, alias lookup, revision bumps and rejected writes.
 */
package io.github.tortarex.git.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import io.github.tortarex.git.storage.audit.GitChanged;
import io.github.tortarex.git.storage.audit.GitCreated;
import io.github.tortarex.git.storage.concurrency.GitRevision;
import io.github.tortarex.git.storage.exceptions.GitStorageException;
import io.github.tortarex.git.storage.identity.GitId;
import io.github.tortarex.git.storage.identity.GitKey;

/**
 * Storage jobs through a context built from {@link EnableGitStorage}.
 *
 */
public class GitStorageImplTest {

	@EnableGitStorage
	static class Config {
	}

	@GitAlias(Item.class)
	interface Thing {
	}

	@GitEntity("items")
	static class Item implements Thing {
		@GitKey(order = 1)
		String name;
		/**
		 * group defaults to "g", and reads pass "g" before the name, which is the order the test
		 * expects keys to sort into.
		 */
		@GitKey
		String group = "g";
		@GitId
		Long id;
		@GitRevision
		Long revision;
		@GitCreated
		LocalDateTime created;
		@GitChanged
		Instant changed;
	}

	private final IGitStorage storage = new AnnotationConfigApplicationContext(Config.class).getBean(IGitStorage.class);

	/**
	 * The nanoTime suffix gives each instance an empty folder, so the sequence starts at 1.
	 */
	private final File folder = new File("target", "data" + System.nanoTime());

	private Item write(String name) {
		Item item = new Item();
		item.name = name;
		return storage.write(folder, Item.class, item);
	}

	@Test
	public void writesReadsCountsAndDeletes() {
		write("a");
		Item b = write("b");
		// The second write draws 2 from the entity's sequence.
		assertEquals(Long.valueOf(2), b.id);
		Item a = (Item) storage.read(folder, Thing.class, "g", "a");
		assertEquals(Long.valueOf(1), a.id);
		assertEquals(2, storage.count(folder, Item.class));
		assertEquals("b", storage.delete(folder, Item.class, b).name);
		assertFalse(storage.exists(folder, Item.class, b));
		assertEquals(1, storage.all(folder, Item.class).size());
	}

	@Test
	public void keepsRevisionsAndRefusesStaleWritesAndPlainClasses() {
		Item first = write("a");
		// The re-read copy carries revision 0, so the write is accepted and bumps it to 1, while
		// created is copied from the stored file.
		Item again = storage.write(folder, Item.class, storage.read(folder, Item.class, first));
		assertEquals(Long.valueOf(1), again.revision);
		assertEquals(first.created, again.created);
		// first still holds revision 0 against the stored 1, so it is stale.
		assertThrows(GitStorageException.class, () -> storage.write(folder, Item.class, first));
		// String has no @GitEntity, so root throws before anything is written.
		assertThrows(GitStorageException.class, () -> storage.write(folder, String.class, "x"));
	}

}
