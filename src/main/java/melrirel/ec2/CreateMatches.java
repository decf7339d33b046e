/*
 * Builds the schedule for one round from the command line: it collects the distinct teams that
 * submitted bots, looks up their names and warns if any two anonymized names collide. It then
 * generates every seating of every three teams, writes a lock-table row per team, calls
 * releaseLocksFor with the values 1 to 3, and stores each match with status NOT_STARTED. When
 * asked, it also resets the Mongo store of every bot name those matches will use. Team ids and
 * names travel as parallel lists, so index i of one always belongs to index i of the other.
 */
package melrirel.ec2;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;

public class CreateMatches {
	public static void main(String[] args) throws FileNotFoundException,
			SQLException {
		if(args.length < 3) {
			System.out.println("Proper usage is java -jar CreateMatches.jar round_id is_tournament clearDB");
			return;
		}
		System.out.println("Starting to create matches");
		// Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
		// other value, such as "yes" or "1", turns a flag off; a non-numeric round throws
		// NumberFormatException.
		int round_id = Integer.parseInt(args[0]);
		boolean isTournament = Boolean.parseBoolean(args[1]);
		boolean clearDB = Boolean.parseBoolean(args[2]);
		Parameters parameters = new Parameters("config.txt", "db.conf");
		SQLInfo info = new SQLInfo("sql.conf");
		
		List<Integer> teamIds = getTeamIds(info, round_id);
		List<String> teamNames = getTeamNames(info, teamIds);
		
		System.out.println("Making matches for " + teamNames.size() + " teams.");
		for(String team : teamNames) {
			System.out.println("Team: " + team);
		}


		// A collision is only reported; the run goes on and still writes the matches.
		if (!isAnonymizedNamesUnique(teamNames, round_id, isTournament)) {
			System.err.println("Anonymous names are not unique! Change the salt.");
		} 
		List<Match> matches = getMatches(teamIds, round_id);
		writeTeamsToDatabase(info, teamIds, round_id);
		writeMatchesToDatabase(info, matches);
		if (clearDB) {
			clearMongoDB(teamNames, round_id, parameters, isTournament);
		}
		System.out.println("Finished creating matches.");
	}

	public static List<String> getTeamNames(SQLInfo info, List<Integer> teamIds) throws SQLException {
		List<String> ret = Lists.newArrayList();
		TeamTableStore teamTable = new TeamTableStore(info);
		for(int id : teamIds) {
			ret.add(teamTable.getTeamName(id));
		}
		return ret;
	}
	
	public static List<Integer> getTeamIds(SQLInfo info, int round_id) throws SQLException {
		BotTableStore botTable = new BotTableStore(info);
		return botTable.getTeamIdsNoDupes(round_id);
	}
	
	public static void writeTeamsToDatabase(SQLInfo info, List<Integer> teamIds, int round_id) throws SQLException {
		LockTableStore lockTable = new LockTableStore(info);
		for(int id : teamIds) {
			lockTable.insertTeam(id, round_id);
			System.out.printf("Releasing lock for id (%d) and round (%d)\n", id, round_id);
			lockTable.releaseLocksFor(round_id, id, 1);
			lockTable.releaseLocksFor(round_id, id, 2);
			lockTable.releaseLocksFor(round_id, id, 3);
		}
	}

	/**
	 * Every bot name that RunMatches gives in the round's matches gets its own store that is
	 * connected, reset and disconnected: each team's anonymized name with the suffix of each seat
	 * it takes against each pair of other teams.
	 */
	public static void clearMongoDB(List<String> teamNames, int round,
			Parameters parameters, boolean isTournament) throws SQLException {
		// A sorted set, so each bot name is reset once however many seatings produce it, and in
		// alphabetical order.
		Set<String> anonBotNames = Sets.newTreeSet();
		// Matches of the teams' indices in teamNames give every seating of every three teams.
		for (Match match : getMatches(Lists.newArrayList(ContiguousSet.closedOpen(0, teamNames.size())), round)) {
			String[] seating = { teamNames.get(match.getTeam1Id()), teamNames.get(match.getTeam2Id()),
					teamNames.get(match.getTeam3Id()) };
			for (int seat = 1; seat <= 3; seat++) {
				String anon = RunMatches.getAnonymizedName(seating[seat - 1], round, isTournament);
				anonBotNames.add(RunMatches.getBotName(anon, seating[0], seating[1], seating[2], seat));
			}
		}
		for (String anonBotName : anonBotNames) {
			System.out.println("Clearing db for " + anonBotName);
			// Each bot name gets its own MongoStore built from the Mongo settings in Parameters,
			// which main loads from config.txt and db.conf even when no clearing is requested.
			KeyValueStore kvsForBot = new MongoStore(anonBotName, 
					parameters.mongoHostname, parameters.mongoPort, parameters.mongoUsername, parameters.mongoPassword);
			kvsForBot.connect();
			kvsForBot.reset();
			kvsForBot.disconnect();
		}
	}

	/**
	 * Stops at the first anonymized name already seen; an empty or single-team list always yields
	 * true.
	 */
	public static boolean isAnonymizedNamesUnique(List<String> teams, int round, boolean isTournament) {
		Set<String> names = Sets.newHashSet();
		for (String team : teams) {
			String anonymous = RunMatches.getAnonymizedName(team, round, isTournament);
			if (names.contains(anonymous)) {
				return false;
			}
			names.add(anonymous);
		}
		return true;
	}

	

	/**
	 * Keeps each line that has any non-whitespace character, untrimmed and in file order; blank
	 * lines are dropped.
	 */
	public static List<String> getTeamNames(String filename)
			throws FileNotFoundException {
		List<String> teamNames = Lists.newArrayList();
		Scanner scanner = new Scanner(new File(filename));
		while (scanner.hasNextLine()) {
			String team = scanner.nextLine();
			if (team.trim().length() > 0) {
				teamNames.add(team);
			}
		}
		scanner.close();
		return teamNames;
	}

	/**
	 * Takes every unordered triple i<j<k and adds all six orderings, so n teams give n(n-1)(n-2)
	 * matches: 3 teams give 6, 4 give 24, and fewer than 3 give an empty list. The values are only
	 * copied into Match, so clearMongoDB can pass list indices instead of ids.
	 */
	public static List<Match> getMatches(List<Integer> teamIds, int round_id) {
		List<Match> matches = Lists.newArrayList();
		for (int i = 0; i < teamIds.size(); i++) {
			for (int j = i + 1; j < teamIds.size(); j++) {
				for (int k = j + 1; k < teamIds.size(); k++) {
					int team1id = teamIds.get(i);
					int team2id = teamIds.get(j);
					int team3id = teamIds.get(k);
					matches.add(new Match(team1id, team2id, team3id, round_id));
					matches.add(new Match(team1id, team3id, team2id, round_id));
					matches.add(new Match(team2id, team1id, team3id, round_id));
					matches.add(new Match(team2id, team3id, team1id, round_id));
					matches.add(new Match(team3id, team1id, team2id, round_id));
					matches.add(new Match(team3id, team2id, team1id, round_id));
				}
			}
		}
		return matches;
	}

	public static void writeMatchesToDatabase(SQLInfo info, List<Match> matches) throws SQLException {
		MatchTableStore matchTable = new MatchTableStore(info);
		for(Match match : matches) {
			matchTable.insertMatch(match);
			matchTable.updateMatch(match, MatchTableStore.Status.NOT_STARTED, null);
		}
	}

}
