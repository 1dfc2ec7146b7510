// Build step run by Maven (exec-maven-plugin) in generate-sources: unpacks the AAR dependencies,
// compiles the app's and the libraries' resources with Debian's aapt into the apk that Robolectric
// loads, and writes the library R sources. Usage: java Aapt.java <basedir> <aar list file>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * All work runs once from main; the helpers below keep no state, and the three constants are the
 * only values they share.
 */
public class Aapt {
    /**
     * Also written as the custom package in the test config that main produces, so the app's
     * resources are looked up under this package.
     */
    static final String APP = "com.raltevo.keyboardUpd";
    // Tracked R.java files: aapt must not write these packages' R.
    static final Set<String> TRACKED_R = Set.of(APP, "androidx.viewpager");
    // Resource types the app's code names through its tracked R.java, with their pinned type ids.
    static final List<String> PINNED = List.of("drawable", "id", "layout", "string", "style", "xml");

    /**
     * The order of steps matters: AARs are unpacked and patched, and pins are written, before aapt
     * reads those directories; the tracked R files are deleted and core's R is edited only after
     * aapt has written them.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Path classes = target.resolve("classes"), libs = target.resolve("aar");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // The list file holds AAR paths joined by the platform path separator; trim drops a
        // trailing newline, and empty pieces, such as those from an empty file, are skipped.
        for (String aar : Files.readString(Paths.get(args[1])).trim().split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // Each AAR gets its own folder named after its file, so foo.aar unpacks into
            // target/aar/foo.
            Path dir = libs.resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            unzip(Paths.get(aar), dir);
            // Library jars are merged into target/classes; a later jar overwrites a same-named
            // class file from an earlier one.
            for (Path jar : jars(dir)) unzip(jar, classes);
            String pkg = attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
            // Packages with no package attribute, or with a tracked R, get no generated R; the
            // TreeSet keeps the list sorted and without duplicates.
            if (pkg != null && !TRACKED_R.contains(pkg)) packages.add(pkg);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                patchRes(res);
                resDirs.add(res);
            }
        }
        Path appRes = base.resolve("src/main/res"), pins = target.resolve("pins");
        // The pins go into their own folder under target/pins, which is then passed to aapt as a
        // second -S directory beside the app's res.
        writePins(base.resolve("src/main/java/com/raltevo/keyboardUpd/R.java"), appRes, pins.resolve("values/public.xml"));
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("app.apk");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-A", base.resolve("src/main/assets").toString(),
                "-J", gen.toString(), "-F", apk.toString(), "-S", appRes.toString(), "-S", pins.toString()));
        for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Removing aapt's copies leaves the hand-kept R.java files in src as the only definitions
        // for these packages.
        for (String pkg : TRACKED_R) Files.deleteIfExists(gen.resolve(pkg.replace('.', '/') + "/R.java"));
        // core's code reads ColorStateListItem_android_lStar, an attribute the API 29 framework lacks.
        Path coreR = gen.resolve("androidx/core/R.java");
        if (Files.exists(coreR)) {
            String r = Files.readString(coreR);
            // Example: "int ColorStateListItem_lStar = 3;" gets "public static final int
            // ColorStateListItem_android_lStar=3;" appended, so both names share one index; the
            // contains check stops a second run from adding it twice.
            Matcher m = Pattern.compile("int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(r);
            if (m.find() && !r.contains("ColorStateListItem_android_lStar"))
                Files.writeString(coreR, r.replace(m.group(), m.group() + " public static final int ColorStateListItem_android_lStar=" + m.group(1) + ";"));
        }
        // Tells Robolectric which manifest, resource apk and package to use in tests.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * Returns classes.jar first, then any jars in libs; an AAR with neither gives an empty list.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (var s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    // aapt v1 refuses a few things that today's AARs use; rewrite them to forms it reads.
    static void patchRes(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                // The steps turn <id name="x"/> into <item type="id" name="x"/>, strip the format
                // from <attr> declarations of android: attributes, and drop lStar declarations and
                // uses. Example: <attr format="color" name="android:color"/> becomes <attr
                // name="android:color"/>.
                String s = Files.readString(f), t = s
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?", "<attr $1")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                // Only files that actually changed are rewritten.
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    // public.xml giving every resource the app names the id written in its tracked R.java.
    static void writePins(Path rJava, Path res, Path out) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        for (String type : PINNED) defined.put(type, new HashSet<>());
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The resource type is the folder name before its first dash, so drawable-hdpi
                // gives drawable and values-v21 gives values.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                // Strips the extension, including a nine-patch .9, so btn.9.png gives btn.
                String name = f.getFileName().toString().replaceAll("(\\.9)?\\.[a-z]+$", "");
                if (defined.containsKey(dir)) defined.get(dir).add(name);
                if (!f.toString().endsWith(".xml")) continue;
                String s = Files.readString(f);
                collect(s, "@\\+id/([A-Za-z0-9_]+)", defined.get("id"));
                collect(s, "<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"", defined.get("id"));
                if (dir.equals("values")) {
                    // Strings and styles are collected only from files whose folder type is
                    // values.
                    collect(s, "<string\\s+name=\"([^\"]+)\"", defined.get("string"));
                    collect(s, "<style\\s+name=\"([^\"]+)\"", defined.get("style"));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            // A class line sets the current type, and an int field is matched to defined names
            // with dots turned into underscores, so the style Theme.App matches Theme_App. The
            // field line must have single spaces around =; fields before any class or of an
            // unpinned type are skipped. Example: 2131099648 is written as 0x7f060000.
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line), f = Pattern.compile("int (\\w+) = (\\d+);").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && defined.containsKey(type))
                for (String name : defined.get(type))
                    if (name.replace('.', '_').equals(f.group(1)))
                        xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, Long.parseLong(f.group(2))));
        }
        Files.createDirectories(out.getParent());
        // The file is written even when it contains no entries.
        Files.writeString(out, xml.append("</resources>\n").toString());
    }

    static void collect(String s, String regex, Set<String> into) {
        Matcher m = Pattern.compile(regex).matcher(s);
        while (m.find()) into.add(m.group(1));
    }

    static String attr(String xml, String name) {
        // The leading whitespace keeps it from matching a prefixed name such as android:package;
        // it returns the first match, or null.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalized paths that fall outside the target folder are skipped, as are
                // directory entries, because parent folders are created for each file and existing
                // files are replaced.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        // Reverse order deletes children before their parents, so each folder is already empty
        // when it is deleted; a missing folder is left alone.
        try (var s = Files.walk(dir)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
