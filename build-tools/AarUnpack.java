import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by the pom: puts the classes of Android libraries (AARs) on the class path
 * and writes an R class for each library from its R.txt.
 * Usage: AarUnpack AAR_DIR CLASSES_OUT|- [SKIP_DIR|-] [R_SOURCES_OUT [MERGED_R_TXT]]
 *   CLASSES_OUT: where each AAR's classes.jar and libs/*.jar are unpacked ("-" to skip)
 *   SKIP_DIR: AARs that also stand here are left out (already unpacked elsewhere)
 *   R_SOURCES_OUT: where R.java of each library is written, with non-final unique ids, or the id that
 *   MERGED_R_TXT (aapt's symbols of the resource APK) gives the resource
 * Or: AarUnpack --strings AAR_DIR VALUES_XML_OUT: the libraries' strings in one values file for aapt.
 */
public class AarUnpack {
    static int nextId = 0x7f000001;

    static Map<String, String> merged = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args[0].equals("--strings")) {
            writeStrings(new File(args[1]), new File(args[2]));
            return;
        }
        if (args.length > 4) {
            for (String line : Files.readAllLines(Paths.get(args[4]))) {
                String[] p = line.split(" ", 4);
                if (p.length == 4 && p[0].equals("int")) merged.put(p[1] + "/" + p[2], p[3]);
            }
        }
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        Arrays.sort(aars);
        String out = args[1];
        Set<String> skip = new HashSet<>();
        if (args.length > 2 && !args[2].equals("-")) {
            String[] names = new File(args[2]).list();
            if (names != null) skip.addAll(Arrays.asList(names));
        }
        String rOut = args.length > 3 ? args[3] : null;
        Set<String> rPackages = new HashSet<>();
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                if (!out.equals("-") && !skip.contains(aar.getName())) unpackClasses(zip, new File(out));
                if (rOut != null) writeR(zip, new File(rOut), rPackages);
            }
        }
    }

    static void unpackClasses(ZipFile aar, File out) throws IOException {
        for (ZipEntry e : Collections.list(aar.entries())) {
            String n = e.getName();
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(e))) {
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        if (c.isDirectory() || c.getName().equals("META-INF/MANIFEST.MF")) continue;
                        File f = new File(out, c.getName());
                        f.getParentFile().mkdirs();
                        Files.copy(jar, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void writeR(ZipFile aar, File out, Set<String> done) throws IOException {
        ZipEntry manifest = aar.getEntry("AndroidManifest.xml"), rTxt = aar.getEntry("R.txt");
        if (manifest == null || rTxt == null) return;
        String xml = new String(aar.getInputStream(manifest).readAllBytes(), "UTF-8");
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
        if (!m.find() || !done.add(m.group(1))) return;
        String pkg = m.group(1);
        Map<String, StringBuilder> types = new TreeMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(aar.getInputStream(rTxt), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] p = line.trim().split(" ", 4);
                if (p.length < 4) continue;
                StringBuilder sb = types.computeIfAbsent(p[1], k -> new StringBuilder());
                if (p[0].equals("int[]")) {
                    int count = p[3].replaceAll("[{}\\s]", "").isEmpty() ? 0 : p[3].split(",").length;
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < count; i++) ids.append(i == 0 ? "" : ", ").append(nextId++);
                    sb.append("    public static int[] ").append(p[2]).append(" = { ").append(ids).append(" };\n");
                } else if (p[1].equals("styleable")) {
                    sb.append("    public static int ").append(p[2]).append(" = ").append(p[3]).append(";\n");
                } else {
                    String id = merged.get(p[1] + "/" + p[2]);
                    sb.append("    public static int ").append(p[2]).append(" = ").append(id != null ? id : String.valueOf(nextId++)).append(";\n");
                }
            }
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        File f = new File(out, pkg.replace('.', '/') + "/R.java");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), src.toString());
    }

    static void writeStrings(File aarDir, File out) throws IOException {
        File[] aars = aarDir.listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        Set<String> names = new HashSet<>();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources xmlns:ns1=\"http://schemas.android.com/tools\" xmlns:ns2=\"urn:oasis:names:tc:xliff:document:1.2\">\n");
        Pattern string = Pattern.compile("<(string|plurals) name=\"([^\"]+)\"[^>]*?(/>|>.*?</\\1>)", Pattern.DOTALL);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry values = zip.getEntry("res/values/values.xml");
                if (values == null) continue;
                Matcher m = string.matcher(new String(zip.getInputStream(values).readAllBytes(), "UTF-8"));
                while (m.find()) if (names.add(m.group(2))) xml.append("    ").append(m.group()).append("\n");
            }
        }
        out.getParentFile().mkdirs();
        Files.writeString(out.toPath(), xml.append("</resources>\n").toString());
    }
}
