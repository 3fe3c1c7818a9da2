/*
 * Runs as a separate process that waits for a given PID to end, moves queued files, and can then
 * start a new process. main parses the arguments and then calls waitForParentExit, applyMoves and
 * relaunch in that order, so the files are moved only after the parent is gone and any relaunch
 * comes after the moves. Paths and command words arrive base64-encoded and decode turns them back
 * into UTF-8 text. Each step reports through log, which ignores its own I/O errors so that logging
 * cannot stop the helper.
 */
package com.example.modtogglemenu.client;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

/**
 * Stand-alone helper process that waits for the game process to exit, applies the
 * queued file moves and then optionally relaunches the game.
 *
 * <p>Usage: {@code RestartHelper parentPid opsFile logFile [relaunchFile|-]}.</p>
 *
 * <ul>
 *   <li>{@code opsFile} — tab-separated {@code sourceB64<TAB>targetB64} per line
 *       (base64 so arbitrary paths survive).</li>
 *   <li>{@code relaunchFile} — base64 lines: line 1 working directory, the remaining
 *       lines the command and its arguments. Missing → no relaunch.</li>
 *   <li>{@code logFile} — diagnostic log so failures are inspectable.</li>
 * </ul>
 */
public final class RestartHelper {

    /** Number of attempts to move a file that may be briefly locked after exit. */
    private static final int  MOVE_RETRIES = 40;
    /**
     * With 40 tries this allows roughly 40 * 250 ms = 10 seconds per file before giving up.
     */
    private static final long MOVE_RETRY_DELAY_MS = 250L;
    /**
     * Pause between checks on whether the parent process is still alive.
     */
    private static final long PARENT_POLL_DELAY_MS = 200L;

    private RestartHelper() {}

    public static void main(String[] args) {
        final long parentPid;
        final Path opsFile;
        final Path logFile;
        final Path relaunchFile;

        // With fewer than three arguments there is no log path yet, so the helper exits without a
        // trace.
        if (args.length < 3) {
            return; // nothing usable to do
        }
        try {
            parentPid = Long.parseLong(args[0]);
        } catch (NumberFormatException e) {
            // A PID that is not a number also exits without logging.
            return;
        }
        opsFile = Paths.get(args[1]);
        logFile = Paths.get(args[2]);
        // No fourth argument, or "-", leaves relaunchFile null, and relaunch then logs that none
        // was requested.
        relaunchFile = args.length >= 4 && !args[3].equals("-") ? Paths.get(args[3]) : null;

        log(logFile, "Helper started (parent PID=" + parentPid + ").");
        try {
            waitForParentExit(parentPid);
            // The count is of successful moves only, not of lines in the ops file.
            int applied = applyMoves(opsFile, logFile);
            log(logFile, "Parent process exited; applying " + applied + " move(s).");
            relaunch(logFile, relaunchFile);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log(logFile, "Helper interrupted; aborting.");
        }
        log(logFile, "Helper finished.");
    }

    /** Waits until the parent (game) process is gone. */
    private static void waitForParentExit(long parentPid) throws InterruptedException {
        while (true) {
            // An empty handle means no process has that PID, and isAlive catches one that has
            // ended; either ends the wait.
            Optional<ProcessHandle> handle = ProcessHandle.of(parentPid);
            if (handle.isEmpty() || !handle.get().isAlive()) {
                return;
            }
            Thread.sleep(PARENT_POLL_DELAY_MS);
        }
    }

    /** Applies every queued source→target move, retrying per file. Returns success count. */
    private static int applyMoves(Path opsFile, Path logFile) throws InterruptedException {
        // A missing ops file means there is nothing to move, so zero is returned.
        if (opsFile == null || !Files.exists(opsFile)) {
            return 0;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(opsFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log(logFile, "Could not read ops file: " + e.getMessage());
            return 0;
        }
        int applied = 0;
        for (String line : lines) {
            // Splits at the first tab only; lines without a tab, blank ones included, are skipped.
            String[] parts = line.split("\t", 2);
            if (parts.length != 2) {
                continue;
            }
            Path source = Paths.get(decode(parts[0]));
            Path target = Paths.get(decode(parts[1]));
            if (moveWithRetry(source, target, logFile)) {
                applied++;
            }
        }
        try {
            // The ops file is removed after one pass whether or not each move worked, so failed
            // moves are not tried again later.
            Files.deleteIfExists(opsFile);
        } catch (IOException ignored) {
        }
        return applied;
    }

    /** Moves a file, replacing an existing target and retrying while the file is briefly locked. */
    private static boolean moveWithRetry(Path source, Path target, Path logFile) throws InterruptedException {
        // A missing source counts as a failure and is not retried.
        if (!Files.exists(source)) {
            log(logFile, "Skipping missing source: " + source);
            return false;
        }
        IOException last = null;
        for (int attempt = 0; attempt < MOVE_RETRIES; attempt++) {
            try {
                // Directories are created inside the retry loop, so a failure there is retried
                // like a failed move.
                if (target.getParent() != null) {
                    Files.createDirectories(target.getParent());
                }
                Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                last = e;
                Thread.sleep(MOVE_RETRY_DELAY_MS);
            }
        }
        // Reports the last exception, since earlier attempts failed the same way or were
        // superseded.
        log(logFile, "Failed to move " + source + " -> " + target
                + (last != null ? " (" + last.getMessage() + ")" : ""));
        return false;
    }

    /** Reads the relaunch spec and starts the command in the recorded working directory. */
    private static void relaunch(Path logFile, Path relaunchFile) {
        if (relaunchFile == null || !Files.exists(relaunchFile)) {
            log(logFile, "No relaunch requested.");
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(relaunchFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log(logFile, "Could not read relaunch file: " + e.getMessage());
            return;
        } finally {
            // Runs whether the read worked or not, so each relaunch spec is used at most once.
            try {
                Files.deleteIfExists(relaunchFile);
            } catch (IOException ignored) {
            }
        }
        if (lines.isEmpty()) {
            log(logFile, "Relaunch file empty; skipping relaunch.");
            return;
        }

        // The first line is the working directory; the rest are the program and its arguments, one
        // per line, with blank lines skipped.
        String workingDir = decode(lines.get(0));
        List<String> command = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            if (!lines.get(i).isBlank()) {
                command.add(decode(lines.get(i)));
            }
        }
        if (command.isEmpty()) {
            log(logFile, "Relaunch command was empty; skipping relaunch.");
            return;
        }

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // A blank or nonexistent directory leaves the child in the helper's own working
            // directory.
            if (!workingDir.isBlank()) {
                Path dir = Paths.get(workingDir);
                if (Files.isDirectory(dir)) {
                    builder.directory(dir.toFile());
                }
            }
            // Output and error go nowhere, so no pipes are left for the helper to drain.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            // The helper does not wait for the new process; main logs and ends straight after.
            builder.start();
            log(logFile, "Relaunched: " + command.get(0) + " (" + (command.size() - 1) + " args)");
        } catch (Exception e) {
            // A start failure such as a missing program is logged rather than thrown.
            log(logFile, "Relaunch failed: " + e.getMessage());
        }
    }

    private static String decode(String base64) {
        // Throws IllegalArgumentException for text that is not valid base64.
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /**
     * Each call opens the log, appends one line and closes it, creating the file and its
     * directories if needed.
     */
    private static void log(Path logFile, String message) {
        try {
            if (logFile.getParent() != null) {
                Files.createDirectories(logFile.getParent());
            }
            try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(logFile,
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                out.println(message);
            }
        } catch (IOException ignored) {
        }
    }
}
