package standin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * For the parts' tests: runs a plug-in in the stand-in server, in the tests' working folder
 * (plugins/ there is removed before each test), and reads what the console and players are told.
 */
public abstract class ServerTranscript {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	protected StandInServer server;

	@BeforeEach
	public void clean() throws Exception {
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	public void restore() {
		System.setOut(console);
	}

	/** Starts the plug-in whose classes stand where the given ones do, over the given lines of config.yml, if any. */
	protected String start(String config, Class<?>... pluginClasses) throws Exception {
		if (config != null) {
			Files.createDirectories(Path.of("plugins/RankupOnKills"));
			Files.writeString(Path.of("plugins/RankupOnKills/config.yml"), config);
		}
		out.reset();
		server = new StandInServer(Arrays.stream(pluginClasses)
				.map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Types the lines at the server and returns what it printed. */
	protected String type(String lines) throws Exception {
		out.reset();
		for (String line : lines.split("\n")) {
			server.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
