/*
 * Collects ffmpeg arguments in a Builder and freezes them, with the output path as the final
 * element, into a read-only list. Options go in as name then value, and flags alone. build copies
 * the list, so later Builder calls do not change a command already built.
 */
package ffmpeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ffmpeg's arguments, in the order in which they were added, repeats included, with the output
 * path last.
 */
public class FfmpegCommand {

    private final List<String> arguments;

    private FfmpegCommand(List<String> arguments) {
        // The unmodifiable wrapper makes getArguments read-only, and build always hands in a fresh
        // copy.
        this.arguments = Collections.unmodifiableList(arguments);
    }

    public List<String> getArguments() {
        return arguments;
    }

    public static class Builder {

        private final List<String> arguments = new ArrayList<>();
        private String outputPath;

        public Builder addFlag(String flag) {
            arguments.add(flag);
            return this;
        }

        public Builder addOption(String name, String value) {
            arguments.add(name);
            arguments.add(value);
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public FfmpegCommand build() {
            List<String> all = new ArrayList<>(arguments);
            // The output path goes last, after all options, as ffmpeg expects; if setOutputPath
            // was never called, null is appended.
            all.add(outputPath);
            return new FfmpegCommand(all);
        }
    }
}
