package com.bp.host;

import com.bp.stub.server.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.rules.ExternalResource;

/**
 * Runs the content server stand-in on a free loopback port over a copy of stubs/server-data and
 * points the app's base address (system property lwp.api.base) at it.
 */
public class ContentServerRule extends ExternalResource {
    private ContentServer server;
    private File dataDir;

    @Override
    protected void before() throws Throwable {
        dataDir = Files.createTempDirectory("server-data").toFile();
        Path source = new File("stubs/server-data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = dataDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        server = ContentServer.start(0, dataDir);
        System.setProperty("lwp.api.base", "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("lwp.api.base");
    }

    /** The server's data folder: the lists it answers from and, under posted/, what the app sent. */
    public File getDataDir() {
        return dataDir;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }
}
