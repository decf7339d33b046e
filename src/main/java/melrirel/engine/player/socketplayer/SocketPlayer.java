package melrirel.engine.player.socketplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Raise;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.player.Player;
import melrirel.testbots.ClientSocketPlayer;

/**
 * The engine's side of one bot. It listens on a free local port, hands the port to the client
 * and, when the match starts, starts the client and talks to the bot over the socket in the
 * line-based protocol that the README describes. A list is sent as its size followed by its items.
 */
public class SocketPlayer extends Player {
	private final String teamName;
	private final Parameters parameters;
	private final ClientSocketPlayer client;
	private final KeyValueStore kvs;
	private final ServerSocket server;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;
	/** How many of the hand's actions the bot has been sent. */
	private int seen;

	public SocketPlayer(String teamName, String botName, Parameters parameters, ClientSocketPlayer client,
			KeyValueStore kvs) {
		super(botName, parameters.startingStack);
		this.teamName = teamName;
		this.parameters = parameters;
		this.client = client;
		this.kvs = kvs;
		try {
			server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		client.port = server.getLocalPort();
	}

	@Override
	public void startMatch() {
		client.start();
		try {
			server.setSoTimeout(parameters.connectTimeout);
			socket = server.accept();
			socket.setSoTimeout(parameters.responseTimeout);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException e) {
			throw new RuntimeException("The bot of " + teamName + " did not connect", e);
		}
		send("NEWGAME", getName(), parameters.player1Name, parameters.player2Name, parameters.player3Name,
				getStack(), parameters.bigBlind, parameters.numHands);
		kvs.connect();
		for (Map.Entry<String, String> entry : kvs.getAll().entrySet()) {
			send("KEYVALUE", entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void newHand(int handNumber, int seat, HoleCards cards, int[] stacks) {
		seen = 0;
		send("NEWHAND", handNumber, seat, cards, stacks[0], stacks[1], stacks[2]);
	}

	/**
	 * Answers are CHECK, FOLD, CALL, BET:amount or RAISE:amount. Anything else gives null.
	 */
	@Override
	public Action getAction(int pot, List<Card> board, List<Action> handActions, List<String> legalActions) {
		List<Action> since = visible(handActions.subList(seen, handActions.size()));
		seen = handActions.size();
		send("GETACTION", pot, board, since, legalActions);
		String[] answer = receive().trim().split(":");
		try {
			int amount = answer.length > 1 ? Integer.parseInt(answer[1]) : 0;
			switch (answer[0]) {
			case "CHECK":
				return new Check(this);
			case "FOLD":
				return new Fold(this);
			case "CALL":
				return new Call(this, amount);
			case "BET":
				return new Bet(this, amount);
			case "RAISE":
				return new Raise(this, amount);
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void handOver(List<Action> handActions) {
		send("HANDOVER", visible(handActions));
	}

	/**
	 * Takes the values that the bot stores (PUT key value lines until FINISH), then closes the
	 * connection, which tells the bot that the match is over.
	 */
	@Override
	public void endMatch() {
		send("REQUESTKEYVALUES");
		for (String line = receive(); !line.equals("FINISH"); line = receive()) {
			String[] put = line.split(" ", 3);
			if (put.length == 3 && put[0].equals("PUT")) {
				kvs.put(put[1], put[2]);
			}
		}
		kvs.disconnect();
		close();
	}

	@Override
	public void shutdown() {
		close();
		kvs.disconnect();
		client.shutdown();
	}

	private void close() {
		try {
			server.close();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Other players' hole cards are never sent. */
	private static List<Action> visible(List<Action> actions) {
		return actions.stream().filter(a -> !(a instanceof DealHoleCards)).collect(Collectors.toList());
	}

	private void send(Object... fields) {
		List<Object> words = Lists.newArrayList();
		for (Object field : fields) {
			if (field instanceof Collection) {
				words.add(((Collection<?>) field).size());
				words.addAll((Collection<?>) field);
			} else {
				words.add(field);
			}
		}
		out.println(Joiner.on(' ').join(words));
	}

	private String receive() {
		try {
			String line = in.readLine();
			if (line != null) {
				return line;
			}
		} catch (IOException e) {
			throw new RuntimeException("The bot of " + teamName + " did not answer", e);
		}
		throw new RuntimeException("The bot of " + teamName + " closed the connection");
	}
}
