package melrirel.ec2;

import java.sql.Timestamp;

/**
 * The result of a match as the matches table records it.
 */
public class MatchTableValue {
	public MatchTableStore.Status status;
	public int team1Bankroll, team2Bankroll, team3Bankroll;
	public String worker_id;
	public String handlog, errorlog;
	public String dumpTeam1, dumpTeam2, dumpTeam3;
	public Timestamp completed;
}
