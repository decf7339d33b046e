package melrirel.ec2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.amazonaws.services.s3.AmazonS3;

/**
 * Rows, bot zips and objects for the ec2 tests, on the MariaDB and S3 stand-in that sql.conf and
 * s3.conf name.
 */
class Fixtures {
	static Connection sql() throws Exception {
		return new SQLTableStore(new SQLInfo("sql.conf")).connection;
	}

	static S3Info s3Info() throws Exception {
		return new S3Info("s3.conf");
	}

	static AmazonS3 s3() throws Exception {
		return new S3Store(s3Info()).client;
	}

	/** Runs an update or, when it is a SELECT COUNT, returns the count. */
	static int sql(String statement, Object... values) throws Exception {
		try (Connection connection = sql(); PreparedStatement prepared = connection.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				prepared.setObject(i + 1, values[i]);
			}
			if (!statement.startsWith("SELECT")) {
				return prepared.executeUpdate();
			}
			ResultSet rs = prepared.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Empties the round's rows, so that a test can run again. */
	static void clearRound(int round) throws Exception {
		for (String table : new String[] { "bots", "locks", "matches" }) {
			sql("DELETE FROM " + table + " WHERE round_id=?", round);
		}
	}

	/**
	 * Adds the team and a bots row for it in the round, whose zip in the bucket holds the stand-in
	 * bot, or the stand-in with one file (name, then content) replaced.
	 */
	static void addBot(int round, int teamId, String teamName, File workFolder, String... replaced)
			throws Exception {
		sql("REPLACE INTO teams (id, name) VALUES (?,?)", teamId, teamName);
		File source = new File(workFolder, teamName + "-source");
		source.mkdirs();
		for (String file : new String[] { "SConstruct", "bot.c", "pokerbot.sh" }) {
			Files.copy(Paths.get("stubs/bot", file), source.toPath().resolve(file), StandardCopyOption.REPLACE_EXISTING);
		}
		if (replaced.length == 2) {
			Files.writeString(source.toPath().resolve(replaced[0]), replaced[1]);
		}
		File zip = new File(workFolder, teamName + ".zip");
		zip.delete();
		Process process = new ProcessBuilder("zip", "-q", "-r", zip.getAbsolutePath(), ".").directory(source).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("zip failed");
		}
		String key = "bots/" + round + "/" + teamName + ".zip";
		s3().putObject(s3Info().bucket, key, zip);
		new BotTableStore(new SQLInfo("sql.conf")).insertBot(round, teamId, key, "uploaded");
	}
}
