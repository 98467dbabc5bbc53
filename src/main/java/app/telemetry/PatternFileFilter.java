/*
 * Accepts a file only when its whole name, not a substring, matches the pattern: a pattern "su"
 * accepts "su" but not "sudo". Null files are rejected.
 */
package app.telemetry;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class PatternFileFilter implements FileFilter {
    public final Pattern pattern;

    public PatternFileFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File file) {
        return (file != null && this.pattern.matcher(file.getName()).matches());
    }
}
