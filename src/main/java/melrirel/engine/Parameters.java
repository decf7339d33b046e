package melrirel.engine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings of a match. The no-argument form holds the defaults; the other reads config.txt (the
 * table's settings) and db.conf (the Mongo store of the bots' values), each a file of
 * name=value lines named after the fields below.
 */
public class Parameters {
	public int numHands = 1000;
	public int bigBlind = 2;
	public int startingStack = 200;
	/** How long a bot may take to connect, and to answer a request, in milliseconds. */
	public int connectTimeout = 10000;
	public int responseTimeout = 5000;

	public String player1Name = "player1";
	public String player2Name = "player2";
	public String player3Name = "player3";

	public String mongoHostname = "localhost";
	public int mongoPort = 27017;
	public String mongoUsername = "";
	public String mongoPassword = "";

	public Parameters() {
	}

	public Parameters(String configFile, String dbConfFile) throws FileNotFoundException {
		Properties config = load(configFile);
		numHands = Integer.parseInt(config.getProperty("numHands", "" + numHands));
		bigBlind = Integer.parseInt(config.getProperty("bigBlind", "" + bigBlind));
		startingStack = Integer.parseInt(config.getProperty("startingStack", "" + startingStack));
		connectTimeout = Integer.parseInt(config.getProperty("connectTimeout", "" + connectTimeout));
		responseTimeout = Integer.parseInt(config.getProperty("responseTimeout", "" + responseTimeout));
		Properties db = load(dbConfFile);
		mongoHostname = db.getProperty("mongoHostname", mongoHostname);
		mongoPort = Integer.parseInt(db.getProperty("mongoPort", "" + mongoPort));
		mongoUsername = db.getProperty("mongoUsername", mongoUsername);
		mongoPassword = db.getProperty("mongoPassword", mongoPassword);
	}

	/**
	 * Reads a file of name=value lines.
	 */
	public static Properties load(String file) throws FileNotFoundException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
