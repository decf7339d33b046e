/*
 * Looks up a team's name by its id over its own connection, and fails with an SQLException when no
 * row has that id.
 */
package melrirel.ec2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the teams table.
 */
public class TeamTableStore extends SQLTableStore {
	public static final String GET_NAME_STATEMENT = "SELECT name FROM teams WHERE id=?";

	public TeamTableStore(SQLInfo info) throws SQLException {
		super(info);
	}

	public String getTeamName(int id) throws SQLException {
		try (PreparedStatement getStatement = connection.prepareStatement(GET_NAME_STATEMENT)) {
			getStatement.setInt(1, id);
			ResultSet rs = getStatement.executeQuery();
			// Only the first row is read.
			if (!rs.next()) {
				throw new SQLException("No team with id " + id);
			}
			return rs.getString("name");
		}
	}
}
