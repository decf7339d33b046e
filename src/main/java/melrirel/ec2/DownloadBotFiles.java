/*
 * Fetches, unpacks and builds every bot submitted for one round. For each distinct team id it
 * downloads the team's zip from S3 to folder/<name>.zip, unzips it into folder/<name>, marks
 * pokerbot.sh executable and compiles that folder with scons. Failures are handled unevenly: a
 * failed unzip throws and stops the remaining teams, while a failed chmod or compilation is only
 * printed and the loop continues.
 */
package melrirel.ec2;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import melrirel.engine.StreamConsumer;
import melrirel.testbots.ClientSocketPlayer;

public class DownloadBotFiles {
	
	public static void main(String[] args) throws SQLException, IOException, InterruptedException {
		if(args.length < 2) {
			System.out.println("Proper usage is java -jar DownloadBotFiles.jar round folderToStoreIn");
			return;
		}
		int round = Integer.parseInt(args[0]);
		String folderToStoreIn = args[1];
		SQLInfo info = new SQLInfo("sql.conf");
		S3Info s3Info = new S3Info("s3.conf");
		BotTableStore botTable = new BotTableStore(info);
		TeamTableStore teamTable = new TeamTableStore(info);
		
		List<Integer> teamIds = botTable.getTeamIdsNoDupes(round);
		S3Store s3 = new S3Store(s3Info);
		
		for(int teamid : teamIds) {
			String teamName = teamTable.getTeamName(teamid);
			// With folder "bots" and team "alpha", the archive goes to bots/alpha.zip and is
			// unpacked into bots/alpha, the folder that is then compiled.
			String storeIn = folderToStoreIn + "/" + teamName + ".zip";
			System.out.println("Storing file for " + teamName + " in " + storeIn + ".");
			s3.downloadFromS3(botTable.getS3Key(teamid, round), storeIn);
			unzip(folderToStoreIn, storeIn, teamName);
			setPermissions(folderToStoreIn, teamName);
			compile(folderToStoreIn + "/" +  teamName);
		}
		System.out.println("Finished!");
	}

	public static void compile(String botFolder) {
		try { 
			ClientSocketPlayer.compileWithScons(botFolder, null);
		} catch(Exception e) {
			System.err.println("Could not compile bot: " + botFolder);
		}
		
	}

	public static void unzip(String mainFolder, String zipFile, String teamName) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder("unzip", zipFile, "-d", mainFolder + "/" + teamName);

        // Merging stderr into stdout lets one consumer thread drain all output, so the child
        // cannot block on a full pipe while waitFor waits.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        StreamConsumer consumer = new StreamConsumer(process.getInputStream(), new File("zips.txt"));
    	consumer.start();
        if(process.waitFor() != 0) {
        	throw new RuntimeException("Failed to unzip: " + teamName);
        }
	}
	public static void setPermissions(String mainFolder, String teamName) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder("chmod", "+x", mainFolder + "/" + teamName + "/pokerbot.sh");
		builder.redirectErrorStream(true);
        Process process = builder.start();
        StreamConsumer consumer = new StreamConsumer(process.getInputStream(), new File("permissions.txt"));
    	consumer.start();
        // Unlike unzip, a nonzero exit here is only logged, so compilation is still attempted.
        if(process.waitFor() != 0) {
        	System.err.println("Failed to set permissions for: " + teamName);
        }
	}

}
