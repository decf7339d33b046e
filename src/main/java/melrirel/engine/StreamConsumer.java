package melrirel.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A thread that copies a process's output into a file until the stream ends.
 */
public class StreamConsumer extends Thread {
	private final InputStream in;
	private final File file;

	public StreamConsumer(InputStream in, File file) {
		this.in = in;
		this.file = file;
	}

	@Override
	public void run() {
		try (OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		} catch (IOException e) {
			// The stream was closed by shutdown, or the file could not be written.
		}
	}

	/**
	 * Gives the copy a moment to reach the end of the stream, then closes the stream.
	 */
	public void shutdown() throws IOException, InterruptedException {
		join(1000);
		in.close();
	}
}
