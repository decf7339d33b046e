// Stand-in for MongoDB, for tests and local runs: mongo-java-server's in-memory backend on
// localhost at the port given. Values last until it stops. Started by stubs/start.sh.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
	public static void main(String[] args) throws InterruptedException {
		new MongoServer(new MemoryBackend()).bind("localhost", Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}
}
