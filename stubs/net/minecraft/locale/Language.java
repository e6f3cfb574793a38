// Stand-in for Minecraft's net.minecraft.locale.Language.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final String MOD_LANG = "assets/cc_wireless_peripheral_sable/lang/en_us.json";
    private static final String LANG_FILE = "lang/en_us.json";

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return Holder.INSTANCE;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    private static Language load() {
        Set<String> seen = new LinkedHashSet<>();
        Map<String, String> translations = new HashMap<>();
        Set<ClassLoader> loaders = new LinkedHashSet<>();
        if (Thread.currentThread().getContextClassLoader() != null) {
            loaders.add(Thread.currentThread().getContextClassLoader());
        }
        loaders.add(Language.class.getClassLoader() != null ? Language.class.getClassLoader() : ClassLoader.getSystemClassLoader());
        for (ClassLoader loader : loaders) {
            try {
                Set<URL> files = new LinkedHashSet<>(Collections.list(loader.getResources(MOD_LANG)));
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    files.addAll(discover(root));
                }
                for (URL file : files) {
                    if (seen.add(file.toString())) {
                        read(file, translations);
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Failed to list language files", e);
            }
        }
        return new Language(Map.copyOf(translations));
    }

    private static Set<URL> discover(URL assetsRoot) throws IOException {
        Set<URL> found = new LinkedHashSet<>();
        if ("file".equals(assetsRoot.getProtocol())) {
            try {
                File[] namespaces = new File(assetsRoot.toURI()).listFiles(File::isDirectory);
                for (File namespace : namespaces == null ? new File[0] : namespaces) {
                    File lang = new File(namespace, LANG_FILE);
                    if (lang.isFile()) {
                        found.add(lang.toURI().toURL());
                    }
                }
            } catch (URISyntaxException e) {
                LOGGER.warn("Bad resource URL {}", assetsRoot, e);
            }
        } else if ("jar".equals(assetsRoot.getProtocol())) {
            URLConnection connection = assetsRoot.openConnection();
            if (connection instanceof JarURLConnection jarConnection) {
                jarConnection.setUseCaches(false);
                try (JarFile jar = jarConnection.getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        if (name.matches("assets/[^/]+/" + LANG_FILE)) {
                            found.add(new URL("jar:" + jarConnection.getJarFileURL() + "!/" + name));
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void read(URL file, Map<String, String> translations) {
        try (InputStream stream = file.openStream();
                Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load language file {}", file, e);
        }
    }

    private static final class Holder {
        private static final Language INSTANCE = load();
    }
}
