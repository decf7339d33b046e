package melrirel.engine.db;

import java.util.Map;

/**
 * Values a bot keeps from one match to the next.
 */
public interface KeyValueStore {
	void connect();

	/** Removes every value. */
	void reset();

	Map<String, String> getAll();

	void put(String key, String value);

	void disconnect();
}
