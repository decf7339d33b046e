/*
 * Runs three-team matches for one round as a worker: it reads NOT_STARTED matches from a database,
 * locks one, plays it on a Table of three socket-connected bots and records the result. main loads
 * the stores, then repeats this cycle until a fresh read finds no pending match: getLockForMatch,
 * mark RUNNING, getTableForMatch, playTable, then finishMatch. finishMatch uploads the hand log,
 * any error file and the dumps to S3, writes status and bankrolls, and deletes the local copies.
 * The static store fields and pathToBotFolders are set in main and read by the other methods, so
 * they must be set before those methods are called. Bot names and deck seeds are derived from team
 * names, round and SALT, so they do not depend on anything else.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import melrirel.ec2.MatchTableStore.Status;
import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.ClientFolderPlayer;
import melrirel.testbots.ClientSocketPlayer;

/**
 * Main class to run matches
 *
 */
public class RunMatches {
   /**
    * Database and S3 handles shared by every static method; main assigns them before the match
    * loop starts.
    */
   private static MatchTableStore matchTable;
   private static LockTableStore lockTable;
   private static TeamTableStore teamTable;
   /**
    * Each team's bot is started from this path plus "/" plus the team name.
    */
   private static String pathToBotFolders;
   private static S3Store s3store;

   /**
    * Tells S3Store which kind of file is being uploaded; finishMatch passes HAND_LOGS and ERRORS
    * to storeFileToS3, while dumps go through storeDumpsToS3.
    */
   public enum FileType {
      HAND_LOGS, PLAYER_DUMPS, ERRORS
   }

   private static String ERROR_FILE_PREFIX = "error_";

   /**
    * Appended to every string hashed by getAnonymizedName and getRandomSeed, so changing it
    * changes all anonymized names and all deck seeds.
    */
   private static String SALT = "randomstring";


   /**
    * Main method
    *
    * args[0] = round
    * args[1] = instance ID
    * args[2] = path to the bot folders
    * args[3] = whether this is a tournament
    */
   public static void main(String[] args) {
      // Only the first four arguments are read; extra ones are ignored.
      if (args.length < 4) {
         System.out.println("Proper usage is java -jar RunMatches.jar round instanceID pathToBots isTournament");
         return;
      }
      System.out.println("Starting to run matches!");

      int round;
      String instanceId;
      boolean isTournament;
      Set<Match> matchesToRun;
      // Any failure here, such as a non-numeric round or an unreadable config, prints the trace
      // and ends main before any match is touched.
      try {
         SQLInfo info = new SQLInfo("sql.conf");
         matchTable = new MatchTableStore(info);
         lockTable = new LockTableStore(info);
         teamTable = new TeamTableStore(info);
         S3Info s3Info = new S3Info("s3.conf");
         s3store = new S3Store(s3Info);

         round = Integer.parseInt(args[0]);
         instanceId = args[1];
         pathToBotFolders = args[2];
         // Boolean.parseBoolean gives true only for "true" in any letter case; every other value
         // means a non-tournament run.
         isTournament = Boolean.parseBoolean(args[3]);

         matchesToRun = getMatchesToRun(round);
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      Parameters parameters;
      try {
         // One Parameters object serves every match; getTableForMatch overwrites its three player
         // names for each match.
         parameters = new Parameters("config.txt", "db.conf");
      } catch (FileNotFoundException e) {
         throw new RuntimeException("Couldn't load parameters from files.");
      }
      // Keep running matches until no more of them to run.
      System.out.println("Entering match running loop....");
      // The loop ends only when a read returns an empty set; if the reread at the bottom fails,
      // the previous set is kept and tried again.
      while (matchesToRun.size() > 0) {
         // Grab lock for a match to run
         Match matchToRun = null;
         boolean gotLock = false;
         // Matches are tried in the set's iteration order and the first one whose lock is won is
         // run.
         for (Match match : matchesToRun) {
            gotLock = getLockForMatch(match,instanceId);
            if (gotLock) {
               // Got the lock, time to run this match!
               matchToRun = match;
               break;
            }
         }

         if (gotLock) {
            // Process match
            System.out.println();
            System.out.println("Running match: " + matchToRun);

            try {
               // The match is marked RUNNING before setup. If setup fails it is marked CRASHED;
               // if an exception escapes, the status set here is left in place.
               matchTable.updateMatch(matchToRun, Status.RUNNING, instanceId);

               String handlog = getHandLogFileName(matchToRun);
               // The error file is deleted before play, so if it exists when finishMatch runs, it
               // was written by this attempt and gets uploaded.
               String errorFile = ERROR_FILE_PREFIX + matchToRun.getTeam1Id() + "_" + matchToRun.getTeam2Id() + matchToRun.getTeam3Id() + "_" + round;
               File f = new File(errorFile);
               f.delete();

               Table table = getTableForMatch(parameters, matchToRun, handlog,isTournament);
               if (table != null) {
                  // finishMatch runs for both FINISHED and CRASHED results, with bankrolls read
                  // from the players after play.
                  Status finalStatus = playTable(table, errorFile);
                  finishMatch(matchToRun,
                      table.getPlayer1().getBankroll(),
                      table.getPlayer2().getBankroll(),
                      table.getPlayer3().getBankroll(),
                      finalStatus,
                      handlog,
                      errorFile,
                      instanceId);
               } else {
                  // Setup failed, so nothing is uploaded and only the CRASHED status is written.
                  matchTable.updateMatch(matchToRun, Status.CRASHED, instanceId);
               }
            } catch (Exception e) {
               System.out.println("Had trouble running the match: " + matchToRun);
               e.printStackTrace();
            } finally {
               // Release the lock
               try {
                  // Runs whether the match finished, crashed or threw, so a failed attempt does
                  // not leave the three teams locked by this worker.
                  releaseLockForMatch(matchToRun);
               } catch (SQLException e) {
                  System.out.println("Unable to release lock for match: " + matchToRun);
                  e.printStackTrace();
               }
            }
         } else {
            // No pending match could be locked, so wait five seconds and reread the pending set.
            System.out.println("Can't run any matches: " + matchesToRun);
            try {
               Thread.sleep(5000);
            } catch (InterruptedException e) {
               // Woke up early. Time to look for new matches.
            }
         }
         try {
            // See if there are any more matches to run
            matchesToRun = getMatchesToRun(round);
         } catch (SQLException e) {
            System.out.println("Couldn't get matches to run from database.");
            e.printStackTrace();
         }
      }
      System.out.println("Done running matches!");
   }

   /**
    * Gets the bot name for a team involved in a match: the anonymized name
    * followed by a suffix that depends on the order of the other two teams' names.
    *
    * This way, if another match with the same 3 teams comes along, their bots are named the same.
    * Bots are named by who they are playing in the current match.
    */
   public static String getBotName(String anonymous, List<String> teamNames, int teamNum) {
      // teamNames needs at least four entries; entries 1, 2 and 3 are used as teams 1, 2 and 3.
      return anonymous + getBotSuffix(teamNames.get(1), teamNames.get(2), teamNames.get(3), teamNum);
   }

   public static String getBotName(String anonymous, String team1, String team2, String team3, int teamNum) {
      return anonymous + getBotSuffix(team1, team2, team3, teamNum);
   }
   /**
    * Gives six possible suffixes, two per seat: the seat picks between them by whether the other
    * two team names are in ascending order, with equal names counting as ascending. For example,
    * teamNum 2 with team1 "b" and team3 "a" compares "b" to "a", gets a positive result and
    * returns "4".
    */
   public static String getBotSuffix(String team1, String team2, String team3, int teamNum) {
      if (teamNum == 1) {
         if (team2.compareTo(team3) <= 0) {
            return "1";
         } else {
            return "2";
         }
      } else if (teamNum == 2) {
         if (team1.compareTo(team3) <= 0) {
            return "3";
         } else {
            return "4";
         }
      } else {
         if (team1.compareTo(team2) <= 0) {
            return "5";
         } else {
            return "6";
         }
      }
   }

   /**
    * Return set of matches in the round that have not started
    */
   public static Set<Match> getMatchesToRun(int round) throws SQLException {
      // Reread on every loop pass and again inside getLockForMatch, so each call sees the current
      // database state.
      return matchTable.getMatchesWithStatus(round,Status.NOT_STARTED);

   }

   /**
    * Gets the lock for a match to run it. Another worker may have played the match since the set
    * of matches was read, so the lock is kept only while the match is still NOT_STARTED.
    */
   public static boolean getLockForMatch(Match match, String instanceId) {
      // Locks are requested per team with its seat number, under this worker's instance id; false
      // means they could not all be taken.
      if (!lockTable.grabLocksFor(match.getRoundId(), match.getTeam1Id(), 1, match.getTeam2Id(),2,match.getTeam3Id(),3,instanceId)) {
         return false;
      }
      try {
         // The set was read before locking, so the status is checked again; another worker may
         // have run the match in between.
         if (getMatchesToRun(match.getRoundId()).contains(match)) {
            return true;
         }
         // The match is no longer pending, so the locks just taken are given back and false is
         // returned.
         releaseLockForMatch(match);
      } catch (SQLException e) {
         e.printStackTrace();
      }
      return false;
   }

   public static String getPlayerDumpFile(String player1, String player2, String player3, String dumper) {
      // For teams "a", "b", "c" and dumper "b" this gives "a_b_c_b.dump"; finishMatch rebuilds the
      // same names to find the files.
      return player1 + "_" + player2 + "_" + player3 + "_" + dumper + ".dump";
   }

   /**
    * Returns a table with the players of the given match ready to play,
    * or null if it could not be set up
    */
   public static Table getTableForMatch(Parameters parameters, Match match, String handlogFile, boolean isTournament) {
      // Load up teams from teamtable given ids
      String team1name,team2name,team3name;
      try {
         // A database failure on any name returns null, which main records as CRASHED.
         team1name = teamTable.getTeamName(match.getTeam1Id());
         team2name = teamTable.getTeamName(match.getTeam2Id());
         team3name = teamTable.getTeamName(match.getTeam3Id());
      } catch (SQLException e) {
         e.printStackTrace();
         return null;
      }

      // Create bot names
      parameters.player1Name = getBotName(getAnonymizedName(team1name,match.getRoundId(),isTournament),
                                          team1name,team2name,team3name,1);
      // Each seat's name is its anonymized team name plus the seat suffix; these names also become
      // the Mongo namespaces and client names below.
      parameters.player2Name = getBotName(getAnonymizedName(team2name,match.getRoundId(),isTournament),
              team1name,team2name,team3name,2);
      parameters.player3Name = getBotName(getAnonymizedName(team3name,match.getRoundId(),isTournament),
              team1name,team2name,team3name,3);

      // Dump file names
      String dumpTeam1,dumpTeam2,dumpTeam3;
      // Each team gets its own dump file named after all three teams plus itself.
      dumpTeam1 = getPlayerDumpFile(team1name,team2name,team3name,team1name);
      dumpTeam2 = getPlayerDumpFile(team1name,team2name,team3name,team2name);
      dumpTeam3 = getPlayerDumpFile(team1name,team2name,team3name,team3name);

      // Create Mongo Stores
      KeyValueStore kvsForP1 = getMongoStore(parameters.player1Name,parameters);
      // Namespaces equal the bot names, so in tournament mode, where the round is left out of the
      // anonymized name, a bot reuses the same store in every round against the same opponents.
      KeyValueStore kvsForP2 = getMongoStore(parameters.player2Name,parameters);
      KeyValueStore kvsForP3 = getMongoStore(parameters.player3Name,parameters);

      // Get players
      ClientSocketPlayer client1 = new ClientFolderPlayer(parameters.player1Name,pathToBotFolders + "/" + team1name,null,dumpTeam1,false);
      // Each client runs from its team's folder under pathToBotFolders, writing to that team's
      // dump file.
      ClientSocketPlayer client2 = new ClientFolderPlayer(parameters.player2Name,pathToBotFolders + "/" + team2name,null,dumpTeam2,false);
      ClientSocketPlayer client3 = new ClientFolderPlayer(parameters.player3Name,pathToBotFolders + "/" +  team3name,null,dumpTeam3,false);
      Player one = new SocketPlayer(team1name,parameters.player1Name,parameters,client1,kvsForP1);
      Player two = new SocketPlayer(team2name,parameters.player2Name,parameters,client2,kvsForP2);
      Player three = new SocketPlayer(team3name,parameters.player3Name,parameters,client3,kvsForP3);

      // Get decks
      int randomSeed = getRandomSeed(team1name,team2name,team3name,match.getRoundId());
      // The seed ignores seat order, so the same three teams in the same round always get the same
      // seed.
      List<Card[]> decks = getDecks(parameters.numHands,randomSeed);

      // Create hand logger
      try {
         // If the hand log file cannot be opened, the trace is printed and null is returned.
         HandLogger logger = new FileHandLogger(handlogFile);

         // Create Table
         return new Table(decks,one,two,three,parameters,logger);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Plays table and gets final status
    */
   public static Status playTable(Table table, String errorFile) {
      // Call table.play in a _try_
      try {
         System.out.println("Playing match....");
         // After play returns, the players get five seconds before they are shut down.
         table.play();
         // Wait for the bots before shutting them down
         Thread.sleep(5000);
         table.getPlayer1().shutdown();
         table.getPlayer2().shutdown();
         table.getPlayer3().shutdown();
         System.out.println("Finished match....");
         return Status.FINISHED;
      } catch (Exception e) {
         // Any exception from play or shutdown writes the message and stack trace to the error
         // file, shuts the players down and reports CRASHED.
         try {
            PrintWriter writer = new PrintWriter(new File(errorFile));
            writer.println("Error while playing match.");
            writer.println(e.getMessage());
            e.printStackTrace(writer);
            writer.flush();
            writer.close();
            table.getPlayer1().shutdown();
            table.getPlayer2().shutdown();
            table.getPlayer3().shutdown();
         } catch (FileNotFoundException f) {
            System.out.println("Could write errors to error file");
            e.printStackTrace();
         }
         return Status.CRASHED;
      }
   }

   /**
    *
    * Format of handlog file is
    * {team1_id}_{team2_id}_{team3_id}_{round}
    */
   public static String getHandLogFileName(Match match) {
      // Team ids 4, 7, 9 in round 2 give "4_7_9_2".
      return match.getTeam1Id() + "_" + match.getTeam2Id() + "_" + match.getTeam3Id() + "_" + match.getRoundId();
   }

   /**
    *
    * Draws 11 cards for each of numHands hands from a deck seeded with randomSeed
    */
   public static List<Card[]> getDecks(int numHands, int randomSeed) {
      // One seeded Deck is used for every hand: 11 cards are drawn, then the deck is shuffled
      // before the next hand; numHands of zero gives an empty list.
      List<Card[]> decks = Lists.newArrayList();
      Deck deck = new Deck(randomSeed);
      for (int i=0; i<numHands; i++) {
         decks.add(deck.drawCards(11));
         deck.shuffle(true);
      }
      return decks;
   }

   /**
    * Gets a mongoStore for the given namespace
    */
   public static KeyValueStore getMongoStore(String namespace, Parameters parameters) {
      // A new store is built on every call, using the Mongo connection settings from parameters.
      return new MongoStore(namespace, parameters.mongoHostname,
                            parameters.mongoPort, parameters.mongoUsername,
                            parameters.mongoPassword);
   }

   /**
    * Release lock for given match
    */
   public static void releaseLockForMatch(Match match) throws SQLException {
      // Releases each team's lock under the same seat number used by grabLocksFor.
      lockTable.releaseLocksFor(match.getRoundId(), match.getTeam1Id(), 1);
      lockTable.releaseLocksFor(match.getRoundId(), match.getTeam2Id(), 2);
      lockTable.releaseLocksFor(match.getRoundId(), match.getTeam3Id(),3);
   }

   /**
    * Returns anonymized value of team name
    */
   public static String getAnonymizedName(String team, int round, boolean isTournament) {
      if (isTournament) {
         // Tournament names leave out the round, so a team keeps one name across rounds; otherwise
         // the round is hashed in and the name changes every round.
         return Math.abs((team+SALT).hashCode()) + "";
      } else {
         return Math.abs((team+round+SALT).hashCode()) + "";
      }
   }

   /**
    * Generate a random seed based on the teams playing and the round
    */
   public static int getRandomSeed(String team1, String team2, String team3, int round) {
      // Hashes the three names in ascending order, followed by round and SALT. For example, "b",
      // "a", "c" goes to the outer else because "b" is after "a"; "c" is after both "a" and "b",
      // so "a"+"b"+"c" is hashed.
      if (team1.compareTo(team2) <= 0) {
         if (team3.compareTo(team1) <= 0) {
            return (team3+team1+team2+round+SALT).hashCode();
         } else if (team3.compareTo(team2) <= 0) {
            return (team1+team3+team2+round+SALT).hashCode();
         } else {
            return (team1+team2+team3+round+SALT).hashCode();
         }
      } else {
         if (team3.compareTo(team2) <= 0) {
            return (team3+team2+team1+round+SALT).hashCode();
         } else if (team3.compareTo(team1) <= 0) {
            return (team2+team3+team1+round+SALT).hashCode();
         } else {
            return (team2+team1+team3+round+SALT).hashCode();
         }
      }
   }

   /**
    * Deletes whichever of the five local files exist; each delete result is ignored.
    */
   public static void deleteFiles(String handlog, String errorlog, String dumpTeam1, String dumpTeam2, String dumpTeam3) {
      File f1= new File(handlog);
      File f2=new File(errorlog);
      File f3 = new File(dumpTeam1);
      File f4 = new File(dumpTeam2);
      File f5 = new File(dumpTeam3);
      if(f1.exists())
         f1.delete();
      if(f2.exists())
         f2.delete();
      if(f3.exists())
         f3.delete();
      if(f4.exists())
         f4.delete();
      if(f5.exists())
         f5.delete();
   }

   public static void finishMatch(Match match, int p1Bankroll, int p2Bankroll, int p3Bankroll, Status status,
                                  String handlog, String errorfile, String instanceId) throws SQLException, IOException {
      // These stay null when nothing is uploaded, and null is written to the match record.
      String handlogURL = null;
      String errorURL = null;


      // Team names are read again to rebuild the dump file names that getTableForMatch gave the
      // bots.
      String team1name = teamTable.getTeamName(match.getTeam1Id());
      String team2name = teamTable.getTeamName(match.getTeam2Id());
      String team3name = teamTable.getTeamName(match.getTeam3Id());

      String dumpfileTeam1 = getPlayerDumpFile(team1name,team2name,team3name,team1name);
      String dumpfileTeam2 = getPlayerDumpFile(team1name,team2name,team3name,team2name);
      String dumpfileTeam3 = getPlayerDumpFile(team1name,team2name,team3name,team3name);

      String dumpkeyTeam1 = null;
      String dumpkeyTeam2 = null;
      String dumpkeyTeam3 = null;

      // main always passes a hand log name, so the hand log is uploaded before the error file and
      // the dumps.
      if(handlog != null)
         handlogURL = s3store.storeFileToS3(new File(handlog),team1name,team2name,team3name,match.getRoundId(), FileType.HAND_LOGS);

      if (errorfile !=null && new File(errorfile).exists()) {
         errorURL = s3store.storeFileToS3(new File(errorfile),team1name,team2name,team3name,match.getRoundId(),FileType.ERRORS);
      }

      // A missing dump is created empty first, so storeDumpsToS3 is called for every team and each
      // gets a dump key.
      if (dumpfileTeam1 != null) {
         File f= new File(dumpfileTeam1);
         if(!f.exists())
            f.createNewFile();
         dumpkeyTeam1 = s3store.storeDumpsToS3(new File(dumpfileTeam1),team1name,team2name,team3name,match.getRoundId(),team1name);
      }
      if(dumpfileTeam2!= null) {
         File f= new File(dumpfileTeam2);
         if(!f.exists())
            f.createNewFile();
         dumpkeyTeam2 = s3store.storeDumpsToS3(new File(dumpfileTeam2),team1name,team2name,team3name,match.getRoundId(),team2name);
      }
      if(dumpfileTeam3!=null) {
         File f= new File(dumpfileTeam3);
         if(!f.exists())
            f.createNewFile();
         dumpkeyTeam3 = s3store.storeDumpsToS3(new File(dumpfileTeam3),team1name,team2name,team3name,match.getRoundId(),team3name);
      }


      MatchTableValue value = new MatchTableValue();
      value.status = status;
      value.team1Bankroll = p1Bankroll;
      value.team2Bankroll = p2Bankroll;
      value.team3Bankroll = p3Bankroll;
      value.worker_id = instanceId;
      value.handlog = handlogURL;
      value.errorlog = errorURL;
      value.dumpTeam1 = dumpkeyTeam1;
      value.dumpTeam2 = dumpkeyTeam2;
      value.dumpTeam3 = dumpkeyTeam3;
      // Completion time comes from this worker's clock.
      value.completed = new Timestamp(System.currentTimeMillis());
      // The record is keyed by the three team ids and the round and takes status, bankrolls,
      // worker id, S3 locations and completion time together.
      matchTable.updateMatch(match.getTeam1Id(),match.getTeam2Id(),match.getTeam3Id(),match.getRoundId(),value);
      releaseLockForMatch(match);

      //deleting the local files
      deleteFiles(handlog,errorfile,dumpfileTeam1,dumpfileTeam2,dumpfileTeam3);

   }
}
