/*
 * Reads and writes rows of the bots table, each linking a round id and a team id to an S3 key and
 * a log. Each method prepares its statement on the inherited connection, binds its parameters by
 * position, runs it and closes it before returning, so no statement is kept between calls.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class BotTableStore extends SQLTableStore {
	public static final String TABLENAME = "bots";
	public static final String GET_TEAM_ID_STATEMENT = "SELECT team_id FROM bots WHERE round_id=?";
	public static final String GET_TEAM_ID_NO_DUPES_STATEMENT = "SELECT DISTINCT(team_id) from bots WHERE round_id=?";
	public static final String GET_S3_KEY_STATEMENT = "SELECT s3_key FROM bots WHERE round_id=? AND team_id=?";
	public static final String PUT_STATEMENT = "INSERT INTO bots (round_id, team_id, s3_key, log) VALUES (?,?,?,?)";

	public BotTableStore(SQLInfo info) throws SQLException {
		super(info);
		
	}
	
	public void insertBot(int round_id, int teamId, String s3key, String log) throws SQLException {
		PreparedStatement putStatement = connection.prepareStatement(PUT_STATEMENT);
		putStatement.setInt(1, round_id);
		putStatement.setInt(2, teamId);
		putStatement.setString(3, s3key);
		putStatement.setString(4, log);
		putStatement.executeUpdate();
		putStatement.close();
	}
	
	/**
	 * Returns one team_id per bot row, so a team with several bots in the round appears several
	 * times; getTeamIdsNoDupes gives each team once, in an order the SQL does not fix because it
	 * has no ORDER BY.
	 */
	public List<Integer> getTeamIds(int round_id) throws SQLException {
		PreparedStatement getStatement = connection.prepareStatement(GET_TEAM_ID_STATEMENT);
		getStatement.setInt(1, round_id);
		ResultSet rs = getStatement.executeQuery();
		List<Integer> ret = Lists.newArrayList();
		while (rs.next()) {
			ret.add(rs.getInt("team_id"));
		}	
		getStatement.close();
		return ret;
	}
	
	public List<Integer> getTeamIdsNoDupes(int round_id) throws SQLException {
		PreparedStatement getStatement = connection.prepareStatement(GET_TEAM_ID_NO_DUPES_STATEMENT);
		getStatement.setInt(1, round_id);
		ResultSet rs = getStatement.executeQuery();
		List<Integer> ret = Lists.newArrayList();
		while (rs.next()) {
			ret.add(rs.getInt("team_id"));
		}	
		getStatement.close();
		return ret;
		
	}
	
	/**
	 * Takes teamId first but binds roundId to the first placeholder, to match the column order in
	 * GET_S3_KEY_STATEMENT. Only the first matching row is read, and the key is read before close
	 * because closing a statement also closes its ResultSet.
	 */
	public String getS3Key(int teamId, int roundId) throws SQLException {
		PreparedStatement getStatement = connection.prepareStatement(GET_S3_KEY_STATEMENT);
		getStatement.setInt(1, roundId);
		getStatement.setInt(2, teamId);
		ResultSet rs = getStatement.executeQuery();
		rs.next();
		String s3Key = rs.getString("s3_key");
		getStatement.close();
		return s3Key;
	}
	
}
