/*
 * Reads the two AAR lists left in the build dir and unpacks each AAR once under target/aars. Its
 * jars' classes go into the main or test class output. The AARs on the main list then give their
 * res folders and manifest packages to one aapt run. That run writes R sources and a resource
 * package file, and the properties file written last points at that package file and the app
 * manifest. A .done marker per AAR lets a rerun skip unpacks that already finished.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven resolves the AARs but puts none on a class path.
 * This unpacks each AAR, copies its classes into target/classes (test-only AARs into target/test-classes),
 * runs aapt over the app's and the AARs' resources to write R for every R package, and writes Robolectric's config.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class PrepareAndroid {
    /** R packages the code imports besides the manifest package. */
    static final String[] CODE_R_PACKAGES = {"com.dw.edu.maths.baselibrary", "com.dw.edu.maths.edustudy",
            "com.dw.edu.maths.edumall", "com.dw.edu.maths.eduuser", "com.dw.edu.maths.eduim",
            "com.dw.camera.qrscan", "com.dw.player"};

    public static void main(String[] args) throws Exception {
        // Arguments are read by position with no checks, so fewer than three fail with an index
        // error before any work.
        Path project = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        // Only the all list is iterated; the main list serves just to tell main AARs from
        // test-only ones, and a missing list file counts as empty.
        List<String> main = read(target.resolve("aars-main.txt"));
        List<String> all = read(target.resolve("aars-all.txt"));
        List<Path> resDirs = new ArrayList<>();
        // LinkedHashSet drops repeated manifest packages and keeps first-seen order for the
        // --extra-packages value.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : all) {
            boolean test = !main.contains(aar);
            // The folder name is the file name without .aar, e.g. lib-1.0.aar unpacks to
            // aars/lib-1.0; two AARs with the same file name share one folder.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            // The marker is created only after the unpack, the class copy and the id rewrite all
            // succeed, so a run that stopped part way redoes the whole AAR.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                Path classes = target.resolve(test ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                // Jars under libs/ are copied after classes.jar, so a class present in both ends
                // up with the libs copy.
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                        for (Path p : ds) jars.add(p);
                    }
                }
                for (Path jar : jars) unzipClasses(jar, classes);
                // fixIds runs before the marker exists, so each values file is rewritten at most
                // once per unpack.
                fixIds(dir.resolve("res"));
                Files.createFile(dir.resolve(".done"));
            }
            // A test-only AAR adds classes but no resources and no R package.
            if (test) continue;
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package="..." in the manifest text; a manifest without one adds
                // nothing.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // The fixed packages come last and are deduplicated against the manifest packages already
        // collected.
        packages.addAll(Arrays.asList(CODE_R_PACKAGES));

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -m writes each R under package folders below -J, -f overwrites the previous output, and
        // --auto-add-overlay accepts resources that appear only in later -S folders.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes));
        Path res = project.resolve("src/main/res");
        // The app's own res folder is added before any AAR res folder.
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path p : resDirs) { cmd.add("-S"); cmd.add(p.toString()); }
        // aapt writes an extra R class for each package in this colon-separated list, in addition
        // to the manifest package.
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // -J receives the R sources and -F the packaged resources that the config below points at.
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // A non-zero exit stops the build step before the config is written.
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Absolute paths keep the config valid whatever directory the tests run from.
        Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=com.dw.edu.maths\n");
    }

    static List<String> read(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // Splits on the platform path separator and drops empty pieces, so a blank file gives an
        // empty list.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir is skipped rather than written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a rerun unzip over files left by a run that stopped part
                // way.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are not copied, so jar manifests and signature files from many
                // jars do not land in the class output.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 rejects {@code <id name="x"/>} in library values; the same declaration as an item it takes. */
    static void fixIds(Path res) throws IOException {
        // An AAR without res is left alone.
        if (!Files.isDirectory(res)) return;
        // The glob matches values and every qualified variant, such as values-v21.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = Files.readString(f);
                        // Only the self-closing form with name as the first attribute is matched,
                        // e.g. <id name="foo"/> becomes <item type="id" name="foo"/>.
                        String t = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        // A file is written only when something changed.
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
            }
        }
    }
}
