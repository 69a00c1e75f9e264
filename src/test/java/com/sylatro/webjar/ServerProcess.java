/*
 * Runs the server as a child JVM for tests that need a separate process, such as first-start
 * setup, exit status or TLS. prepare lays out a working directory and resets it to uninitialized.
 * start or exitStatus then launch WebjarRunner there on a free port and feed it stdin; start waits
 * for the port and exitStatus waits for the process to end. All child output goes to server.log in
 * that directory, which output reads back, and close stops the child, usually through
 * try-with-resources.
 */
package com.sylatro.webjar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The server started as a program of its own, with WebjarRunner's main, in a working directory
 * under target/ laid out from the repo root's files.
 */
public final class ServerProcess implements AutoCloseable {

    /**
     * The HTTP port passed as -Dport; a caller's own -Dport among the properties can differ from
     * it.
     */
    public final int port;
    private final Process process;
    private final File log;

    private ServerProcess(int port, Process process, File log) {
        this.port = port;
        this.process = process;
        this.log = log;
    }

    /** A fresh working directory target/NAME with the shipped settings, content and views. */
    public static Path prepare(String name) throws IOException {
        // The basedir property names the repo root; without it, the default ../.. assumes the
        // working directory target/work, two levels below the root.
        Path base = Paths.get(System.getProperty("basedir", "../.."));
        Path dir = base.resolve("target").resolve(name);
        // Removes whatever an earlier run left, so the directory holds only the files copied
        // below.
        TestServer.deleteTree(dir.toFile());
        Files.createDirectories(dir);
        for (String file : new String[] { "app-config.properties", "site-content.json", "dyna-content.json", "www" }) {
            Path from = base.resolve(file);
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    // Files.walk gives each directory before its contents, so copying a directory
                    // creates it empty before its files arrive. Relativizing against base keeps
                    // the layout, e.g. base/www/docs.twig lands at dir/www/docs.twig.
                    Files.copy(path, dir.resolve(base.relativize(path).toString()));
                }
            }
        }
        // Sets app.initialized=false in the copied config, so the next start runs first-start
        // setup.
        TestServer.firstStart(dir);
        return dir;
    }

    /** Starts the server in dir, writes stdin to it, and waits until it listens. */
    public static ServerProcess start(Path dir, String stdin, String... properties) throws Exception {
        ServerProcess server = launch(dir, stdin, properties);
        try {
            TestServer.awaitPort(server.port);
        } catch (IllegalStateException e) {
            server.close();
            throw new IllegalStateException(e.getMessage() + "\n" + server.output());
        }
        return server;
    }

    /** Starts the server in dir, writes stdin to it, and gives its exit status once it ends. */
    public static int exitStatus(Path dir, String stdin, String... properties) throws Exception {
        ServerProcess server = launch(dir, stdin, properties);
        // Waits at most 60 seconds; a server that started listening does not end by itself, so
        // that case is reported together with its log.
        if (!server.process.waitFor(60, TimeUnit.SECONDS)) {
            server.close();
            throw new IllegalStateException("still running\n" + server.output());
        }
        return server.process.exitValue();
    }

    private static ServerProcess launch(Path dir, String stdin, String... properties) throws Exception {
        int port = TestServer.freePort();
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        // The add.opens property must be set; its value is split on single spaces into separate
        // JVM arguments.
        command.addAll(Arrays.asList(System.getProperty("add.opens").split(" ")));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // The caller's properties come after this one, so a -Dport among them is the later
        // definition and the one the child sees.
        command.add("-Dport=" + port);
        command.addAll(Arrays.asList(properties));
        command.add("com.sylatro.webjar.web.config.WebjarRunner");
        File log = dir.resolve("server.log").toFile();
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(log).start();
        // Writing and then closing the child's stdin gives it the text followed by end of input;
        // an empty string means end of input at once.
        try (OutputStream in = process.getOutputStream()) {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        return new ServerProcess(port, process, log);
    }

    public String output() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // The child gets 30 seconds to stop after a normal termination request before it is
        // killed.
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
