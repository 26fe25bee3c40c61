// Stand-in helper for the loader: the files below a classpath root, whether a directory or a jar.
package net.minecraftforge.fml.loading;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathFiles {
    private ClasspathFiles() {}

    /** What is done with each file: its path from the classpath root (data/un_origin/...), and its text when asked for. */
    public interface Visitor {
        void visit(String path, Callable<String> text) throws Exception;
    }

    /** Each file below url, a directory or a jar's entry, whose own path from the classpath root is prefix ("" or "data/"). */
    public static void walk(URL url, String prefix, Visitor visitor) throws Exception {
        if (url.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().startsWith(prefix)) {
                        visitor.visit(entry.getName(), () -> new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            Path root = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    visitor.visit(prefix + root.relativize(file).toString().replace('\\', '/'), () -> Files.readString(file));
                }
            }
        }
    }

    /** Each file below every data/ root on the classpath (directories and jars). */
    public static void data(Visitor visitor) throws Exception {
        for (URL url : Collections.list(ClasspathFiles.class.getClassLoader().getResources("data"))) walk(url, "data/", visitor);
    }
}
