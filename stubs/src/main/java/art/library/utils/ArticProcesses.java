// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class ArticProcesses
{
    /**
     * True when a running process other than this one (and the ones that started it) has that
     * executable name, case and extension aside, or runs a jar of that name with "java -jar".
     */
    public static boolean exists(String name)
    {
        Set<Long> own = new HashSet<Long>();
        Optional<ProcessHandle> process = Optional.of(ProcessHandle.current());
        while (process.isPresent()) {
            own.add(process.get().pid());
            process = process.get().parent();
        }
        for (ProcessHandle handle : ProcessHandle.allProcesses().toArray(ProcessHandle[]::new)) {
            if (own.contains(handle.pid()))
                continue;
            ProcessHandle.Info info = handle.info();
            if (info.command().isPresent() && baseName(info.command().get()).equalsIgnoreCase(baseName(name)))
                return true;
            String[] arguments = info.arguments().orElse(new String[0]);
            for (int i=0; i<arguments.length-1; i++) {
                if (arguments[i].equals("-jar") && baseName(arguments[i+1]).equalsIgnoreCase(baseName(name)))
                    return true;
            }
        }
        return false;
    }

    private static String baseName(String path)
    {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot>0 ? name.substring(0, dot) : name;
    }
}
