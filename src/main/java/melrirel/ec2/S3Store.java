/*
 * Wraps an S3 client fixed to one bucket, with static keys, the endpoint from S3Info and
 * path-style addressing. Match files are uploaded under keys built by matchKey. The caller gets
 * back a file's URL or a dump's key to record, and downloadFromS3 fetches any key into a local
 * file.
 */
package melrirel.ec2;

import java.io.File;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;

/**
 * The bucket that holds the bots' zips and the matches' files. A match's files are stored under
 * round/team1_team2_team3/fileType/.
 */
public class S3Store {
	final AmazonS3 client;
	private final String bucket;

	public S3Store(S3Info info) {
		bucket = info.bucket;
		client = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(info.accessKey, info.secretKey)))
				.withEndpointConfiguration(new EndpointConfiguration(info.endpoint, "us-east-1"))
				.withPathStyleAccessEnabled(true).build();
	}

	public void downloadFromS3(String key, String localFile) {
		client.getObject(new GetObjectRequest(bucket, key), new File(localFile));
	}

	/** Returns the stored object's URL. */
	public String storeFileToS3(File file, String team1, String team2, String team3, int round,
			RunMatches.FileType fileType) {
		String key = matchKey(team1, team2, team3, round, fileType) + file.getName();
		client.putObject(bucket, key, file);
		return client.getUrl(bucket, key).toString();
	}

	/** Returns the stored dump's key. */
	public String storeDumpsToS3(File file, String team1, String team2, String team3, int round, String dumperTeam) {
		// For round 3, teams a, b, c and dumper b, the key is 3/a_b_c/player_dumps/b.dump; a later
		// upload to the same key replaces it.
		String key = matchKey(team1, team2, team3, round, RunMatches.FileType.PLAYER_DUMPS) + dumperTeam + ".dump";
		client.putObject(bucket, key, file);
		return key;
	}

	private static String matchKey(String team1, String team2, String team3, int round, RunMatches.FileType fileType) {
		// The lower-cased type name keeps each kind of file in its own folder.
		return round + "/" + team1 + "_" + team2 + "_" + team3 + "/" + fileType.name().toLowerCase() + "/";
	}
}
