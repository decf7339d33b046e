package melrirel.ec2;

import java.io.FileNotFoundException;
import java.util.Properties;

import melrirel.engine.Parameters;

/**
 * Where the S3 bucket is: s3.conf holds bucket, accessKey, secretKey and endpoint as name=value
 * lines.
 */
public class S3Info {
	public final String bucket, accessKey, secretKey, endpoint;

	public S3Info(String file) throws FileNotFoundException {
		Properties conf = Parameters.load(file);
		bucket = conf.getProperty("bucket");
		accessKey = conf.getProperty("accessKey");
		secretKey = conf.getProperty("secretKey");
		endpoint = conf.getProperty("endpoint");
	}
}
