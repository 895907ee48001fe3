// Stand-in for the game's Text (class_2561): literal or translatable text resolved against en_us.json.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String literal) {
        return class_5250.literal(literal);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** The en_us translations found on the classpath (assets/NAMESPACE/lang/en_us.json), loaded once. */
    final class Lang {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
        private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        private static volatile Map<String, String> table;

        private Lang() {
        }

        public static Map<String, String> table() {
            if (table == null) {
                synchronized (Lang.class) {
                    if (table == null) table = load();
                }
            }
            return table;
        }

        public static boolean has(String key) {
            return table().containsKey(key);
        }

        /**
         * Any letter after % is filled in as a plain string argument here, so %d acts like %s; the
         * game accepts only %s and %%, and treats any other letter as a formatting error that
         * leaves the raw pattern shown.
         */
        public static String resolve(String key, Object[] args) {
            String pattern = table().get(key);
            if (pattern == null) return key;
            StringBuilder out = new StringBuilder();
            Matcher m = ARG.matcher(pattern);
            int next = 0;
            int last = 0;
            while (m.find()) {
                out.append(pattern, last, m.start());
                last = m.end();
                if (m.group(2).equals("%")) {
                    out.append('%');
                    continue;
                }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments makes the whole result the key itself, e.g. pattern
                // "%2$s" with one argument returns the key, whereas the game falls back to the
                // unformatted pattern text.
                if (index < 0 || index >= args.length) return key;
                Object arg = args[index];
                out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
            }
            out.append(pattern, last, pattern.length());
            return out.toString();
        }

        /**
         * Merges every en_us.json under every classpath root into one map rather than using the
         * game's selected language, so a key defined in two roots keeps the value read last; an
         * error while reading a root drops the rest of that root but keeps what was already read.
         */
        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            for (Path root : roots()) {
                try {
                    if (Files.isDirectory(root)) {
                        Path assets = root.resolve("assets");
                        if (!Files.isDirectory(assets)) continue;
                        try (Stream<Path> dirs = Files.list(assets)) {
                            for (Path ns : dirs.toList()) {
                                Path file = ns.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) {
                                    try (InputStream in = Files.newInputStream(file)) {
                                        read(in, map);
                                    }
                                }
                            }
                        }
                    } else if (Files.isRegularFile(root)) {
                        try (JarFile jar = new JarFile(root.toFile())) {
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                JarEntry e = entries.nextElement();
                                if (LANG_ENTRY.matcher(e.getName()).matches()) {
                                    try (InputStream in = jar.getInputStream(e)) {
                                        read(in, map);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // An unreadable classpath entry contributes no translations.
                }
            }
            return Map.copyOf(map);
        }

        private static void read(InputStream in, Map<String, String> map) {
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
        }

        /** Classpath roots: java.class.path, the context loader's URLs, and the roots holding an assets/ dir. */
        private static List<Path> roots() {
            Set<Path> roots = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_2561.class.getClassLoader();
            for (ClassLoader l = loader; l != null; l = l.getParent()) {
                if (l instanceof URLClassLoader ucl) {
                    for (URL url : ucl.getURLs()) addUrl(roots, url);
                }
            }
            try {
                Enumeration<URL> found = loader.getResources("assets");
                while (found.hasMoreElements()) {
                    URL url = found.nextElement();
                    if (url.getProtocol().equals("file")) {
                        roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                    } else if (url.getProtocol().equals("jar")) {
                        String spec = url.getPath();
                        roots.add(Paths.get(URI.create(spec.substring(0, spec.indexOf("!/")))).toAbsolutePath().normalize());
                    }
                }
            } catch (Exception e) {
                // Fall back to the roots found above.
            }
            return new ArrayList<>(roots);
        }

        private static void addUrl(Set<Path> roots, URL url) {
            try {
                if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
            } catch (Exception e) {
                // Not a local path.
            }
        }
    }
}
