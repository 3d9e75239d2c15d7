package com.veldevel.ocp.core.task.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Measures a host's clock offset with the system's clockdiff command.
 */
public final class ClockDiff {
    // Output when not on a terminal: "<epoch seconds> <delta ms> <delta1 ms>".
    private static final Pattern OUTPUT = Pattern.compile("^\\d+ (-?\\d+) -?\\d+\\s*$", Pattern.MULTILINE);

    private ClockDiff() {
    }

    /**
     * ICMP uses ICMP timestamps (clockdiff's default), IP_OPTION uses the IP timestamp option
     * ("-o").
     */
    @AllArgsConstructor
    public enum ClockDiffMode {
        ICMP(null),
        IP_OPTION("-o");

        private final String option;

        /**
         * Empty when clockdiff fails, e.g. when the host is down.
         */
        public static Optional<ClockDiffResult> doRun(ClockDiffMode mode, String ip)
            throws IOException, InterruptedException {
            List<String> command = new ArrayList<>(List.of("clockdiff"));
            if (mode.option != null) {
                command.add(mode.option);
            }
            command.add(ip);
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                return Optional.empty();
            }
            Matcher matcher = OUTPUT.matcher(output);
            return matcher.find() ? Optional.of(new ClockDiffResult(Long.parseLong(matcher.group(1)))) : Optional.empty();
        }
    }

    /**
     * The host's clock minus this machine's clock, in milliseconds.
     */
    @Value
    public static class ClockDiffResult {
        Long deltaMillis;
    }
}
