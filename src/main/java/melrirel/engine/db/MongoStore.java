/*
 * Keeps a bot's key-value pairs in Mongo. connect builds the client and picks the collection that
 * reset, getAll and put then use, so connect must come first. Each key is a document's _id with
 * its text under value, so a key is held at most once. disconnect closes the client only if
 * connect made one.
 */
package melrirel.engine.db;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bson.Document;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

/**
 * A KeyValueStore in Mongo: one collection per namespace, one document per key. An empty user
 * name means the server needs no credentials.
 */
public class MongoStore implements KeyValueStore {
	public static final String DATABASE = "botdata";

	private final String namespace, host, username, password;
	private final int port;
	private MongoClient client;
	private MongoCollection<Document> collection;

	public MongoStore(String namespace, String host, int port, String username, String password) {
		this.namespace = namespace;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	@Override
	public void connect() {
		MongoClientSettings.Builder settings = MongoClientSettings.builder()
				.applyToClusterSettings(b -> b.hosts(List.of(new ServerAddress(host, port))));
		// With a user name, the credential is checked against the admin database.
		if (!username.isEmpty()) {
			settings.credential(MongoCredential.createCredential(username, "admin", password.toCharArray()));
		}
		client = MongoClients.create(settings.build());
		collection = client.getDatabase(DATABASE).getCollection(namespace);
	}

	@Override
	public void reset() {
		collection.deleteMany(new Document());
	}

	@Override
	public Map<String, String> getAll() {
		// A TreeMap gives the pairs in key order, so a bot receives its KEYVALUE lines sorted by
		// key.
		Map<String, String> ret = new TreeMap<>();
		for (Document doc : collection.find()) {
			ret.put(doc.getString("_id"), doc.getString("value"));
		}
		return ret;
	}

	@Override
	public void put(String key, String value) {
		// With upsert, a key that no document has yet is inserted instead of replaced.
		collection.replaceOne(Filters.eq("_id", key), new Document("_id", key).append("value", value),
				new ReplaceOptions().upsert(true));
	}

	@Override
	public void disconnect() {
		if (client != null) {
			client.close();
		}
	}
}
