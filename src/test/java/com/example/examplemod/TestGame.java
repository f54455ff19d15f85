package com.example.examplemod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import launcher.Launcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Starts the game with the mod through the launcher, in a fresh game directory, and keeps every log
 * line. One game runs per test class (each class has a JVM of its own).
 */
final class TestGame {
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    private TestGame() {
    }

    /** Writes each given config file (name, then TOML text) under config/, then starts the game. */
    static void start(Path gameDir, String... configFiles) throws Exception {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        Files.createDirectories(gameDir.resolve("config"));
        for (int i = 0; i < configFiles.length; i += 2) {
            Files.writeString(gameDir.resolve("config").resolve(configFiles[i]), configFiles[i + 1]);
        }
        Launcher.start(gameDir);
    }

    /** Replaces text in a file, as a player editing it while the game runs. */
    static void edit(Path file, String from, String to) throws IOException {
        String text = Files.readString(file);
        if (!text.contains(from)) {
            throw new AssertionError(file + " holds no " + from + ":\n" + text);
        }
        Files.writeString(file, text.replace(from, to));
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
    }

    /** The log lines written since the given count of lines. */
    static List<String> logSince(int count) {
        return LOG.subList(count, LOG.size());
    }
}
