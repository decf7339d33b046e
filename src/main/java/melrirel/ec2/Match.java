/*
 * An immutable key for one match: its three team ids in seat order and its round. MatchTableStore
 * builds it from rows and binds it back as the matches table's key.
 */
package melrirel.ec2;

import java.util.Objects;

/**
 * Three teams in their seats for one round.
 */
public class Match {
	private final int team1Id, team2Id, team3Id, roundId;

	public Match(int team1Id, int team2Id, int team3Id, int roundId) {
		this.team1Id = team1Id;
		this.team2Id = team2Id;
		this.team3Id = team3Id;
		this.roundId = roundId;
	}

	public int getTeam1Id() {
		return team1Id;
	}

	public int getTeam2Id() {
		return team2Id;
	}

	public int getTeam3Id() {
		return team3Id;
	}

	public int getRoundId() {
		return roundId;
	}

	/**
	 * Seat order counts: Match(1, 2, 3, round 5) and Match(2, 1, 3, round 5) are not equal, so the
	 * same teams in other seats form another match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Match)) {
			return false;
		}
		Match other = (Match) o;
		return team1Id == other.team1Id && team2Id == other.team2Id && team3Id == other.team3Id
				&& roundId == other.roundId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(team1Id, team2Id, team3Id, roundId);
	}

	@Override
	public String toString() {
		return "Match(" + team1Id + ", " + team2Id + ", " + team3Id + ", round " + roundId + ")";
	}
}
