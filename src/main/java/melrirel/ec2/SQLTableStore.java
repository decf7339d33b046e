package melrirel.ec2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A store of one SQL table, on its own connection to the MariaDB database that SQLInfo names.
 */
public class SQLTableStore {
	protected Connection connection;

	public SQLTableStore(SQLInfo info) throws SQLException {
		connection = DriverManager.getConnection(
				"jdbc:mariadb://" + info.host + ":" + info.port + "/" + info.database, info.user, info.password);
	}
}
