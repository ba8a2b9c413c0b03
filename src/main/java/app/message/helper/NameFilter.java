/*
 * A filename filter that accepts a file only when its whole name does not match the given regular
 * expression. For example, the pattern ".*\\.tmp" rejects "a.tmp" and accepts "a.tmp.bak".
 */
package app.message.helper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class NameFilter implements FilenameFilter
{
    private Pattern pattern;

    public NameFilter(String name)
    {
        pattern = Pattern.compile(name);
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        return !pattern.matcher(filename).matches();
    }
}
