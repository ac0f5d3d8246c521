// Stand-in for Forge 47's ModList: the mods' class files scanned once for the annotations the loader and plug-ins look up.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Unlike Forge's ModList, which FML fills while loading mods and which offers isLoaded and
 * getAllScanData, this one scans the class path on first get and offers only findAnnotatedClasses.
 */
public final class ModList {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static ModList instance;
    /** Each class name with the bytes of its class file, in name order. */
    private final Map<String, String> classFiles;
    private final ClassLoader loader;

    private ModList(ClassLoader loader, Map<String, String> classFiles) {
        this.loader = loader;
        this.classFiles = classFiles;
    }

    public static synchronized ModList get() {
        if (instance == null) {
            ClassLoader loader = ModList.class.getClassLoader();
            instance = new ModList(loader, scan(loader));
        }
        return instance;
    }

    /** The classes whose class file names the annotation and that carry it once loaded. */
    public List<Class<?>> findAnnotatedClasses(Class<? extends Annotation> annotation) {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.classFiles.entrySet()) {
            if (entry.getValue().contains(descriptor)) {
                try {
                    // Loading without initializing keeps static initializers from running; Forge
                    // instead reads annotations from scan data without loading the class.
                    Class<?> type = Class.forName(entry.getKey(), false, this.loader);
                    if (type.isAnnotationPresent(annotation)) {
                        found.add(type);
                    }
                } catch (ClassNotFoundException | LinkageError exception) {
                    throw new IllegalStateException("Could not load scanned class " + entry.getKey(), exception);
                }
            }
        }
        return found;
    }

    /** Every mod root: the class folder or jar that holds a META-INF/mods.toml. */
    private static Map<String, String> scan(ClassLoader loader) {
        Map<String, String> classFiles = new TreeMap<>();
        try {
            for (URL modsToml : Collections.list(loader.getResources(MODS_TOML))) {
                if ("file".equals(modsToml.getProtocol())) {
                    scanRoot(Path.of(modsToml.toURI()).getParent().getParent(), classFiles);
                } else if ("jar".equals(modsToml.getProtocol())) {
                    Path jar = Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI());
                    try (FileSystem files = FileSystems.newFileSystem(jar)) {
                        scanRoot(files.getPath("/"), classFiles);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return new LinkedHashMap<>(classFiles);
    }

    private static void scanRoot(Path root, Map<String, String> classFiles) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(file -> file.toString().endsWith(".class"))::iterator) {
                String relative = root.relativize(file).toString();
                String name = relative.substring(0, relative.length() - ".class".length()).replace(root.getFileSystem().getSeparator(), ".");
                classFiles.putIfAbsent(name, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
            }
        }
    }
}
