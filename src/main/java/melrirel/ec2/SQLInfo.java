package melrirel.ec2;

import java.io.FileNotFoundException;
import java.util.Properties;

import melrirel.engine.Parameters;

/**
 * Where the SQL database is: sql.conf holds host, port, database, user and password as
 * name=value lines.
 */
public class SQLInfo {
	public final String host, database, user, password;
	public final int port;

	public SQLInfo(String file) throws FileNotFoundException {
		Properties conf = Parameters.load(file);
		host = conf.getProperty("host");
		port = Integer.parseInt(conf.getProperty("port"));
		database = conf.getProperty("database");
		user = conf.getProperty("user");
		password = conf.getProperty("password");
	}
}
