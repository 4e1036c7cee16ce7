/* Stand-in for the host workflow environment: part of its start. Some libraries of the workbench are
 * plain jars on Maven Central; this gives them the bundle manifest the workbench expects. */
package de.cynolin.standin.launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives a plain jar a manifest that exports all its packages under the symbolic name other bundles
 * require, and imports what it needs dynamically. A bundle whose symbolic name differs from the one
 * required gets the required one.
 */
final class BundleWrapper {

    /** Symbolic names that the workbench and its help system require, by artifact id. */
    private static final Map<String, String> SYMBOLIC_NAMES = Map.of(
        "batik-css", "org.apache.batik.css",
        "batik-util", "org.apache.batik.util",
        "batik-i18n", "org.apache.batik.i18n",
        "batik-constants", "org.apache.batik.constants",
        "xml-apis-ext", "org.w3c.css.sac",
        "xmlgraphics-commons", "org.apache.xmlgraphics",
        "commons-jxpath", "org.apache.commons.jxpath",
        "lucene-core", "org.apache.lucene.core",
        "lucene-analysis-common", "org.apache.lucene.analysis-common",
        "lucene-analysis-smartcn", "org.apache.lucene.analysis-smartcn");

    private static final Pattern JAR_NAME = Pattern.compile("(.*?)-(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?.*\\.jar");

    private BundleWrapper() {}

    /**
     * @return the jar with a bundle manifest, or null if it is a bundle already that needs no change
     */
    static byte[] wrapIfPlainJar(File jar) throws IOException {
        try (JarFile jarFile = new JarFile(jar)) {
            Manifest manifest = jarFile.getManifest();
            Matcher matcher = JAR_NAME.matcher(jar.getName());
            if (!matcher.matches()) {
                return null;
            }
            if (manifest != null && manifest.getMainAttributes().getValue("Bundle-SymbolicName") != null) {
                if (!SYMBOLIC_NAMES.containsKey(matcher.group(1))) {
                    return null;
                }
                manifest.getMainAttributes().putValue("Bundle-SymbolicName", SYMBOLIC_NAMES.get(matcher.group(1)));
                return rewrite(jarFile, manifest);
            }
            String version = matcher.group(2) + "." + orZero(matcher.group(3)) + "." + orZero(matcher.group(4));
            Set<String> packages = new TreeSet<>();
            for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
                String name = entries.nextElement().getName();
                if (name.endsWith(".class") && name.contains("/") && !name.startsWith("META-INF/")) {
                    packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                }
            }
            Manifest bundleManifest = new Manifest();
            Attributes attributes = bundleManifest.getMainAttributes();
            attributes.putValue("Manifest-Version", "1.0");
            attributes.putValue("Bundle-ManifestVersion", "2");
            attributes.putValue("Bundle-SymbolicName", SYMBOLIC_NAMES.getOrDefault(matcher.group(1), matcher.group(1)));
            attributes.putValue("Bundle-Version", version);
            if (!packages.isEmpty()) {
                StringJoiner exports = new StringJoiner(",");
                packages.forEach(p -> exports.add(p + ";version=\"" + version + "\""));
                attributes.putValue("Export-Package", exports.toString());
            }
            attributes.putValue("DynamicImport-Package", "*");
            return rewrite(jarFile, bundleManifest);
        }
    }

    private static byte[] rewrite(JarFile jarFile, Manifest manifest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes, manifest)) {
            for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF") || entry.getName().matches("META-INF/.*\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                out.putNextEntry(new JarEntry(entry.getName()));
                try (InputStream in = jarFile.getInputStream(entry)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String orZero(String part) {
        return part == null ? "0" : String.valueOf(Integer.parseInt(part));
    }
}
