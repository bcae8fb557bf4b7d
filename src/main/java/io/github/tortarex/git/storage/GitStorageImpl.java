/*
 * Persists annotated objects as JSON files, one per object, in a folder named by the entity's
 * @GitEntity value, each file named from the object's @GitKey fields. All storage methods resolve
 * that path through root and file, and load and save share one mapper. write also stamps managed
 * fields: it checks and bumps the @GitRevision field, keeps or sets @GitCreated, refreshes
 * @GitChanged and draws @GitId values from next. Side data sits in an .index folder inside the
 * entity folder: a sequence counter, and one ids file per object that bind writes and unbind
 * removes.
 */
package io.github.tortarex.git.storage;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.tortarex.git.storage.audit.GitChanged;
import io.github.tortarex.git.storage.audit.GitCreated;
import io.github.tortarex.git.storage.concurrency.GitRevision;
import io.github.tortarex.git.storage.exceptions.GitStorageException;
import io.github.tortarex.git.storage.identity.GitId;
import io.github.tortarex.git.storage.identity.GitKey;

/**
 * Storage and index API on JSON files.
 *
 */
@Component
public class GitStorageImpl implements IGitStorage, IGitIndex {

	/**
	 * Jackson sees fields only and ignores getters and setters, so plain non-public fields like
	 * the test's Item round-trip. findAndRegisterModules registers whatever Jackson modules are on
	 * the classpath.
	 */
	private final ObjectMapper mapper = new ObjectMapper().findAndRegisterModules()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE).setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	@Override
	public <T> boolean exists(File folder, Class<T> clazz, T item) {
		return exists(folder, clazz, keys(item));
	}

	@Override
	public <T> boolean exists(File folder, Class<T> clazz, Object... ids) {
		return file(folder, clazz, ids).exists();
	}

	@Override
	public <T> T write(File folder, Class<T> clazz, T item) {
		// The path comes from the key values alone, so it is known before any id is assigned.
		File root = root(folder, clazz), file = file(folder, clazz, keys(item));
		T stored = file.exists() ? load(file, clazz) : null;
		// Optimistic check: a stored object's revision must equal the incoming one. Example: the
		// first write sets 0, rewriting a fresh read stores 1, and writing an older copy still
		// holding 0 then throws.
		for (Field field : fields(item, GitRevision.class)) {
			Object revision = stored == null ? null : ReflectionUtils.getField(field, stored);
			if (stored != null && !Objects.equals(revision, ReflectionUtils.getField(field, item)))
				throw new GitStorageException("Stale " + file + ": reload and retry", null);
			ReflectionUtils.setField(field, item, stored == null ? 0L : (Long) revision + 1);
		}
		for (Field field : fields(item, GitCreated.class))
			ReflectionUtils.setField(field, item, stored == null ? now(field) : ReflectionUtils.getField(field, stored));
		for (Field field : fields(item, GitChanged.class))
			ReflectionUtils.setField(field, item, now(field));
		// next gets the entity folder, so each entity type has its own sequence, starting at 1.
		for (Field field : fields(item, GitId.class))
			ReflectionUtils.setField(field, item, stored == null ? next(root) : ReflectionUtils.getField(field, stored));
		save(file, item);
		// Binding happens only on the first write. Later writes hit the same file, so the keys and
		// ids are unchanged and the ids file stays valid.
		if (stored == null)
			bind(root, item);
		return item;
	}

	@Override
	public <T> T read(File folder, Class<T> clazz, T item) {
		return read(folder, clazz, keys(item));
	}

	@Override
	public <T> T read(File folder, Class<T> clazz, Object... ids) {
		return load(file(folder, clazz, ids), clazz);
	}

	@Override
	public <T> T delete(File folder, Class<T> clazz, T item) {
		return delete(folder, clazz, keys(item));
	}

	@Override
	public <T> T delete(File folder, Class<T> clazz, Object... ids) {
		File file = file(folder, clazz, ids);
		if (!file.exists())
			return null;
		// The object is loaded first because unbind needs its @GitId values to find its ids file.
		T old = load(file, clazz);
		file.delete();
		unbind(root(folder, clazz), old);
		return old;
	}

	@Override
	public <T> List<T> all(File folder, Class<T> clazz) {
		// Only plain files are listed, which skips the .index directory. listFiles returns null
		// when the folder does not exist yet, and that becomes an empty list.
		File[] files = root(folder, clazz).listFiles(File::isFile);
		return Stream.of(files == null ? new File[0] : files).map(file -> load(file, clazz)).toList();
	}

	@Override
	public <T> long count(File folder, Class<T> clazz) {
		// Counting loads and parses every file.
		return all(folder, clazz).size();
	}

	/**
	 * Synchronized on this bean, so two calls on it cannot read the same stored value. The file
	 * holds the last value handed out, and the first call returns 1.
	 */
	@Override
	public synchronized Long next(File folder) {
		File file = new File(directory(folder, "sequence"), "value");
		Long next = file.exists() ? load(file, Long.class) + 1 : 1L;
		save(file, next);
		return next;
	}

	@Override
	public <T> void bind(File folder, T item) {
		// The ids file is named by the @GitId values and holds the key values in key order, so an
		// id leads back to the data file name.
		save(ids(folder, item), keys(item));
	}

	@Override
	public <T> void unbind(File folder, T item) {
		ids(folder, item).delete();
	}

	@Override
	public File directory(File folder, String name) {
		return new File(new File(folder, ".index"), name);
	}

	private File ids(File folder, Object item) {
		// @GitId fields are taken in reflection order and are not sorted like keys.
		Object[] ids = fields(item, GitId.class).stream().map(field -> ReflectionUtils.getField(field, item)).toArray();
		return new File(directory(folder, "ids"), StringUtils.arrayToDelimitedString(ids, "_"));
	}

	private static Class<?> type(Class<?> clazz) {
		GitAlias alias = AnnotationUtils.findAnnotation(clazz, GitAlias.class);
		// @GitAlias points a type at the class used both for the @GitEntity lookup and for
		// deserializing. For example, reading with Thing.class loads an Item.
		return alias == null ? clazz : alias.value();
	}

	private static File root(File folder, Class<?> clazz) {
		GitEntity entity = AnnotationUtils.findAnnotation(type(clazz), GitEntity.class);
		if (entity == null)
			throw new GitStorageException("No @GitEntity on " + clazz.getName(), null);
		return new File(folder, entity.value());
	}

	private static File file(File folder, Class<?> clazz, Object... ids) {
		// For example, keys ("g", "a") give items/g_a.json.
		return new File(root(folder, clazz), StringUtils.arrayToDelimitedString(ids, "_") + ".json");
	}

	private static Object[] keys(Object item) {
		List<Field> keys = fields(item, GitKey.class);
		// Keys sort by ascending order value.
		keys.sort(Comparator.comparingInt(field -> field.getAnnotation(GitKey.class).order()));
		return keys.stream().map(field -> ReflectionUtils.getField(field, item)).toArray();
	}

	private static List<Field> fields(Object item, Class<? extends Annotation> annotation) {
		List<Field> fields = new ArrayList<>();
		// doWithFields also walks superclasses, and each matching field is made accessible for the
		// reflective get and set.
		ReflectionUtils.doWithFields(item.getClass(), field -> {
			ReflectionUtils.makeAccessible(field);
			fields.add(field);
		}, field -> field.isAnnotationPresent(annotation));
		return fields;
	}

	private static Object now(Field field) {
		// Finds a no-argument now and calls it statically, as with LocalDateTime.now() and
		// Instant.now().
		return ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(field.getType(), "now"), null);
	}

	private <T> T load(File file, Class<T> clazz) {
		try {
			return clazz.cast(mapper.readValue(file, type(clazz)));
		} catch (IOException e) {
			throw new GitStorageException("Cannot read " + file, e);
		}
	}

	private void save(File file, Object value) {
		try {
			// Creates the entity folder and the .index subfolders on the first save.
			file.getParentFile().mkdirs();
			mapper.writeValue(file, value);
		} catch (IOException e) {
			throw new GitStorageException("Cannot write " + file, e);
		}
	}

}
