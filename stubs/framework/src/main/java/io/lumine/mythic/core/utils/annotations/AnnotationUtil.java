// Stand-in for the framework's class scanner for annotated classes.
package io.lumine.mythic.core.utils.annotations;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;

/**
 * Finds the classes of a plug-in that carry an annotation, in one package and the packages below it.
 * The plug-in's own code source (its jar, or a classes folder when run from a build) is listed and
 * each class is loaded, without initialising it, through the plug-in's class loader.
 */
public final class AnnotationUtil {

    private AnnotationUtil() {}

    public static Collection<Class<?>> getAnnotatedClasses(Plugin plugin, String packageName, Class<? extends Annotation> annotation) {
        ClassLoader loader = plugin.getClass().getClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (String className : listClasses(plugin.getClass(), packageName)) {
            try {
                Class<?> clazz = Class.forName(className, false, loader);
                if (clazz.isAnnotationPresent(annotation)) {
                    found.add(clazz);
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
                // A class that cannot be loaded is not offered.
            }
        }
        return found;
    }

    private static List<String> listClasses(Class<?> anchor, String packageName) {
        String prefix = packageName.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        URL location = anchor.getProtectionDomain().getCodeSource() == null ? null
                : anchor.getProtectionDomain().getCodeSource().getLocation();
        if (location == null) {
            return names;
        }
        File source;
        try {
            source = new File(location.toURI());
        } catch (URISyntaxException | IllegalArgumentException ex) {
            source = new File(location.getPath());
        }
        if (source.isDirectory()) {
            Path root = source.toPath();
            Path dir = root.resolve(prefix);
            if (!Files.isDirectory(dir)) {
                return names;
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(p -> p.toString().endsWith(".class"))
                        .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                        .forEach(entry -> addClassName(names, entry));
            } catch (IOException ignored) {
                // An unreadable folder yields what was listed so far.
            }
        } else if (source.isFile()) {
            try (JarFile jar = new JarFile(source)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(prefix) && entry.endsWith(".class")) {
                        addClassName(names, entry);
                    }
                }
            } catch (IOException ignored) {
                // An unreadable jar yields no classes.
            }
        }
        return names;
    }

    private static void addClassName(List<String> names, String entry) {
        // Module and package descriptors are not classes a caller can use.
        if (entry.endsWith("module-info.class") || entry.endsWith("package-info.class")) {
            return;
        }
        names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
    }
}
