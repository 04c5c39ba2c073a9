package com.mivatro.recordvideo.server;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * The host's part of AndServer's start under Robolectric, which has no dex: the app's dex lists
 * the classes of the class folder that holds the application class, as the app's dex holds them.
 */
@Implements(DexFile.class)
public class ShadowAppDexFile extends ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws IOException, URISyntaxException {
        Class<?> app = RuntimeEnvironment.getApplication().getClass();
        Path root = Paths.get(app.getResource(app.getSimpleName() + ".class").toURI());
        for (String ignored : app.getName().split("\\.")) {
            root = root.getParent();
        }
        final Path classes = root;
        try (Stream<Path> files = Files.walk(classes)) {
            return files.map(f -> classes.relativize(f).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .toArray(String[]::new);
        }
    }
}
