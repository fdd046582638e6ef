/*
 * Prepares Android inputs for a plain Java build in two stamped phases. main unpacks each resolved
 * AAR, pouring class jars into classes or test-classes and keeping a main AAR's res, R.txt and
 * package name under build/aar/<name>; rewriteRes adjusts that res as it is unpacked. It then runs
 * aapt over the app and AAR resources, with frameworkStub as an extra include, and calls writeR
 * once per AAR package. Each phase stores a SHA-256 stamp and is skipped while its inputs hash the
 * same.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (java build/ResourceTool.java buildDir frameworkRes androidAllJar): unpacks
 * the classes of the AARs Maven resolved into the class directories, and packages the app's
 * resources with the AARs' resources by Debian's aapt, writing R for the app and for each AAR
 * package. Maven alone puts no AAR on a class path and has no resource step.
 */
public class ResourceTool {
    static final String APP_PACKAGE = "com.example.baghstore";
    /**
     * Absolute build directory, assigned first thing in main; frameworkStub resolves its cache
     * directory against it.
     */
    static Path build;

    public static void main(String[] args) throws Exception {
        build = Paths.get(args[0]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[1]);
        Path androidAll = Paths.get(args[2]);
        Path project = Paths.get("").toAbsolutePath();
        List<Path> mainAars = readList(build.resolve("aars-main.txt"));
        // Copied because readList may return an immutable List.of(). Removing the main AARs means
        // an AAR on both lists is unpacked once, into classes, with its resources.
        List<Path> testAars = new ArrayList<>(readList(build.resolve("aars-test.txt")));
        testAars.removeAll(mainAars);

        // Hashes both lists and this source file's modification time, so a dependency change or an
        // edit to the tool forces a fresh unpack.
        String aarStamp = digest(mainAars + "|" + testAars + "|" + Files.getLastModifiedTime(project.resolve("build/ResourceTool.java")));
        Path aarDir = build.resolve("aar");
        if (!aarStamp.equals(readStamp(aarDir))) {
            deleteTree(aarDir);
            for (Path aar : mainAars) unpackAar(aar, build.resolve("classes"), aarDir.resolve(name(aar)));
            for (Path aar : testAars) unpackAar(aar, build.resolve("test-classes"), null);
            // Written only after every AAR has unpacked. aarDir was deleted just above, so an
            // interrupted run leaves no stamp and repeats the work.
            Files.writeString(aarDir.resolve("stamp"), aarStamp);
        }

        Path resDir = project.resolve("src/main/res");
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        StringBuilder inputs = new StringBuilder(aarStamp);
        // Adds the path, modification time and size of each resource file in sorted order.
        // Starting from aarStamp means a re-unpack also forces repackaging.
        for (Path p : listFiles(resDir)) inputs.append(p).append(Files.getLastModifiedTime(p)).append(Files.size(p));
        inputs.append(Files.getLastModifiedTime(manifest));
        String resStamp = digest(inputs.toString());
        Path genDir = build.resolve("generated-sources/r");
        // Both the stamp and resources.ap_ must be present, because deleting the package alone
        // leaves the stamp intact.
        if (resStamp.equals(readStamp(genDir)) && Files.exists(build.resolve("resources.ap_"))) return;

        Path stub = frameworkStub(frameworkRes, androidAll);
        deleteTree(genDir);
        Files.createDirectories(genDir);
        Path symbols = build.resolve("r-symbols");
        deleteTree(symbols);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        // The app's res comes first. aapt gives the leftmost -S directory precedence, so the app
        // overrides an AAR resource of the same type and name.
        if (Files.isDirectory(resDir)) cmd.addAll(List.of("-S", resDir.toString()));
        for (Path aar : mainAars) {
            Path res = aarDir.resolve(name(aar)).resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
        // -J receives the app's R.java, the text symbols go to r-symbols/R.txt (read below), and
        // -F writes resources.ap_.
        cmd.addAll(List.of("-I", frameworkRes.toString(), "-I", stub.toString(), "-J", genDir.toString(),
                "--output-text-symbols", symbols.toString(), "-F", build.resolve("resources.ap_").toString()));
        run(cmd, project);

        Map<String, String> ids = new HashMap<>();
        // Lines look like 'int string app_name 0x7f0f001b' or 'int[] styleable Foo { 0x7f040001,
        // 0x7f040002 }'; the split limit of 4 keeps an array value whole. The first example is
        // stored as 'string app_name' mapped to 'int 0x7f0f001b'.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Sorted maps keep the generated files stable between runs, and AARs that share a package
        // merge into one set.
        Map<String, Set<String>> libraries = new TreeMap<>();
        for (Path aar : mainAars) {
            Path dir = aarDir.resolve(name(aar));
            Path rtxt = dir.resolve("R.txt");
            if (!Files.exists(rtxt) || !Files.exists(dir.resolve("package"))) continue;
            String pkg = Files.readString(dir.resolve("package")).trim();
            // The app's R already came from aapt's -J output, and writing it here would overwrite
            // that file.
            if (pkg.equals(APP_PACKAGE)) continue;
            Set<String> names = libraries.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                // Keeps only names found in the merged table, so writeR always finds an id. The id
                // written is the merged one, not the value in the AAR's own R.txt.
                if (f.length == 4 && ids.containsKey(f[1] + " " + f[2])) names.add(f[1] + " " + f[2]);
            }
        }
        for (Map.Entry<String, Set<String>> lib : libraries.entrySet()) writeR(genDir, lib.getKey(), lib.getValue(), ids);
        Files.writeString(genDir.resolve("stamp"), resStamp);
    }

    /**
     * Writes pkg/R.java with one nested class per resource type, each name set to its merged
     * value; every key in names must be present in ids. Example: key 'styleable Foo' with value
     * 'int[] { 0x7f040001 }' becomes 'public static int[] Foo = new int[]{ 0x7f040001 };' in class
     * styleable, while an int value is copied as is.
     */
    static void writeR(Path genDir, String pkg, Set<String> names, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : names) {
            String[] tn = key.split(" ");
            String[] tv = ids.get(key).split(" ", 2);
            types.computeIfAbsent(tn[0], k -> new StringBuilder()).append("    public static ")
                    .append(tv[0]).append(' ').append(tn[1]).append(" = ")
                    .append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        out.append("}\n");
        Path file = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    /** Unpacks an AAR's classes into classDir and, when resDir is given, its resources with aapt v1 rewrites. */
    static void unpackAar(Path aar, Path classDir, Path resDir) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Every class jar lands in the one shared classDir, so a later copy of the same
                // path replaces an earlier one. Service files are the exception: unpackJar merges
                // them.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip.getInputStream(e), classDir);
                } else if (resDir != null && n.startsWith("res/")) {
                    Path out = resDir.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out); }
                } else if (resDir != null && (n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                    Files.createDirectories(resDir);
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, resDir.resolve(n)); }
                }
            }
        }
        if (resDir == null) return;
        Path manifest = resDir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            // The first package attribute is saved to resDir/package, which main reads to name the
            // AAR's R class. No match means no file and no R class.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) Files.writeString(resDir.resolve("package"), m.group(1));
        }
        rewriteRes(resDir.resolve("res"));
    }

    static void unpackJar(InputStream jarStream, Path classDir) throws IOException {
        ZipInputStream in = new ZipInputStream(jarStream);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // Each jar's own manifest and signature files are dropped, since many jars share
            // classDir.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = classDir.resolve(n);
            Files.createDirectories(out.getParent());
            // Service files from several jars are merged: existing lines come first, new lines are
            // appended, and duplicates are dropped. ZipInputStream stops each entry's data at the
            // entry's end, so only this entry is read.
            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                Set<String> lines = new LinkedHashSet<>(Files.readAllLines(out));
                lines.addAll(Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")));
                Files.write(out, lines);
            } else {
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites newer resource syntax that aapt v1 cannot read into forms it can. */
    static void rewriteRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> xmls = listFiles(res).stream().filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        // The first pass gathers macros from every file, so a macro defined in a values file can
        // be used in a layout. If a name repeats, the later path in sorted order wins.
        for (Path p : xmls) {
            String s = Files.readString(p);
            Matcher m = macro.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xmls) {
            String s = Files.readString(p), o = s;
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            // Definitions are removed, then any whole attribute value or element text '@macro/m'
            // takes m's value. For example, <macro name="m">@color/x</macro> turns "@macro/m" into
            // "@color/x".
            s = macro.matcher(s).replaceAll("");
            for (Map.Entry<String, String> m : macros.entrySet())
                s = s.replace("\"@macro/" + m.getKey() + "\"", "\"" + m.getValue() + "\"")
                        .replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
            if (values) {
                // In values folders, <id> elements become id items, and a dimen ending in %
                // becomes a fraction item.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            } else {
                // Outside values folders, references to ids become declarations, so an id declared
                // nowhere else is created.
                s = s.replace("=\"@id/", "=\"@+id/");
            }
            if (!s.equals(o)) Files.writeString(p, s);
        }
    }

    /**
     * aapt's framework-res.apk is API 29; newer libraries name framework symbols it lacks. This
     * builds a small package "android" holding those public symbols with their real ids, read from
     * the android-all jar's android.R classes.
     */
    static Path frameworkStub(Path frameworkRes, Path androidAll) throws Exception {
        Path dir = build.resolve("framework-stub");
        Path apk = dir.resolve("framework-stub.apk");
        // Reused whenever the apk exists, without checking its inputs again; deleting
        // build/framework-stub forces a rebuild.
        if (Files.exists(apk)) return apk;
        Set<String> known = new HashSet<>();
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // Dots become underscores to match R field names, e.g. style/Theme.Material is
                // recorded as style/Theme_Material.
                if (m.find()) known.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
            }
        }
        dump.waitFor();
        StringBuilder pub = new StringBuilder(), defs = new StringBuilder();
        // A null parent makes android.R load from androidAll rather than from the running class
        // path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "string", "integer", "bool", "id", "drawable", "style")) {
                for (java.lang.reflect.Field f : loader.loadClass("android.R$" + type).getFields()) {
                    // Skips styleable arrays and other non-int fields, as well as symbols
                    // framework-res already has.
                    if (f.getType() != int.class || known.contains(type + "/" + f.getName())) continue;
                    int id = f.getInt(null);
                    if ((id & 0xffff0000) == 0x01b70000) continue;
                    // Style field names are turned back into dotted names, e.g. Theme_Material_Foo
                    // becomes Theme.Material.Foo.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    // aapt needs a definition for each public name. These are placeholder values
                    // of the right type, and the attr accepts every common format.
                    defs.append(switch (type) {
                        case "attr" -> "  <attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n";
                        case "color" -> "  <color name=\"" + name + "\">#ff000000</color>\n";
                        case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                        case "string" -> "  <string name=\"" + name + "\">" + name + "</string>\n";
                        case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                        case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                        case "id" -> "  <item type=\"id\" name=\"" + name + "\"/>\n";
                        case "drawable" -> "  <drawable name=\"" + name + "\">#00000000</drawable>\n";
                        default -> "  <style name=\"" + name + "\"/>\n";
                    });
                }
            }
        }
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + defs + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), dir);
        return apk;
    }

    static void run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        // Output goes to the build log. On failure, the message names only the first two words of
        // the command, e.g. 'failed: aapt package'.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        // Reads paths joined by the platform path separator. Surrounding whitespace and empty
        // parts are dropped, and a missing file gives an empty list.
        return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
                .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
    }

    static List<Path> listFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorted so that digests and macro precedence do not depend on file system order.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static String name(Path aar) {
        // 'foo.aar' becomes 'foo', which is the AAR's folder name under build/aar.
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    static String readStamp(Path dir) throws IOException {
        Path f = dir.resolve("stamp");
        return Files.exists(f) ? Files.readString(f) : "";
    }

    static String digest(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(d);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their directory, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
