/*
 * Stand-in for a team's bot, for tests and local runs. It connects to the engine's port on
 * localhost, checks where it may and calls otherwise, prints what it does, counts its matches
 * in the value "matches" that it stores at match end, and exits 0 when the engine closes the
 * connection at the end of the match.
 */
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int connect_to(const char *port) {
	struct addrinfo hints = {0}, *addresses, *a;
	int fd = -1;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo("localhost", port, &hints, &addresses) != 0) {
		return -1;
	}
	for (a = addresses; a != NULL; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) == 0) {
			break;
		}
		if (fd >= 0) {
			close(fd);
		}
		fd = -1;
	}
	freeaddrinfo(addresses);
	return fd;
}

int main(int argc, char **argv) {
	char line[65536];
	int matches = 0;
	int fd;
	FILE *in, *out;
	if (argc < 2 || (fd = connect_to(argv[1])) < 0) {
		fprintf(stderr, "Could not connect to the engine\n");
		return 1;
	}
	in = fdopen(fd, "r");
	out = fdopen(dup(fd), "w");
	while (fgets(line, sizeof line, in) != NULL) {
		line[strcspn(line, "\r\n")] = '\0';
		if (strncmp(line, "KEYVALUE matches ", 17) == 0) {
			matches = atoi(line + 17);
			printf("Played %d matches before this one\n", matches);
		} else if (strncmp(line, "GETACTION ", 10) == 0) {
			/* The legal actions are the only words without a colon that name an action. */
			const char *answer = "CALL";
			char *word;
			for (word = strtok(line, " "); word != NULL; word = strtok(NULL, " ")) {
				if (strcmp(word, "CHECK") == 0) {
					answer = "CHECK";
				}
			}
			printf("%s\n", answer);
			fprintf(out, "%s\n", answer);
		} else if (strcmp(line, "REQUESTKEYVALUES") == 0) {
			fprintf(out, "PUT matches %d\nFINISH\n", matches + 1);
		} else {
			printf("%s\n", line);
		}
		fflush(out);
		fflush(stdout);
	}
	printf("Match over\n");
	return 0;
}
