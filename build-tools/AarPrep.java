/*
 * Prepares Android library archives for a build and then runs aapt. Each archive named in the list
 * file (a[0]) is unpacked once under target/aars. Its jars are extracted into target/classes, a
 * non-empty res folder is queued as a resource overlay, and its manifest package is collected when
 * it ships a non-empty R.txt. Marker files (.unpacked per archive, .aar-classes for the classes
 * folder) let later runs skip work already done. The gathered folders and packages then become
 * arguments to one aapt package call, whose command line is saved to aapt-command.txt.
 */
import java.io.*; import java.nio.file.*; import java.util.*; import java.util.regex.*; import java.util.zip.*;
public class AarPrep {
  public static void main(String[] a) throws Exception {
    Path target = Paths.get(a[1]), manifest = Paths.get(a[2]), appRes = Paths.get(a[3]);
    Path classes = target.resolve("classes"), rOut = target.resolve("generated-sources/r");
    // Checked before the loop but marked only after it, so a run that fails part way extracts
    // every jar again next time.
    boolean copyClasses = !Files.exists(classes.resolve(".aar-classes"));
    List<String> resDirs = new ArrayList<>(); Set<String> pkgs = new LinkedHashSet<>();
    String list = Files.readString(Paths.get(a[0])).trim();
    // An empty list file would split into one empty string, so it is mapped to no archives at all.
    for (String s : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
      // For example, lib-1.0.aar unpacks into target/aars/lib-1.0.
      Path aar = Paths.get(s), dir = target.resolve("aars").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      if (!Files.exists(dir.resolve(".unpacked"))) { unzip(aar, dir, null); Files.createFile(dir.resolve(".unpacked")); }
      if (copyClasses) for (Path jar : jars(dir)) unzip(jar, classes, "META-INF/");
      Path res = dir.resolve("res"), rtxt = dir.resolve("R.txt"), m = dir.resolve("AndroidManifest.xml");
      if (Files.isDirectory(res))
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) { if (ds.iterator().hasNext()) resDirs.add(res.toString()); }
      if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(m)) {   // its code reads its own R
        Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
        if (mm.find()) pkgs.add(mm.group(1));
      }
    }
    Files.createDirectories(classes);
    if (copyClasses) Files.createFile(classes.resolve(".aar-classes"));
    // Without a manifest the jars are still extracted, but no R sources and no resources.ap_ are
    // made.
    if (!Files.exists(manifest)) { System.out.println("no " + manifest + ": aapt skipped"); return; }
    Files.createDirectories(rOut);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", a[4], "-J", rOut.toString(), "-F", target.resolve("resources.ap_").toString()));
    Path assets = manifest.getParent().resolve("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }   // first -S wins
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    Files.write(target.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) { System.err.println("aapt failed: see " + target.resolve("aapt-command.txt")); System.exit(rc); }
  }
  static List<Path> jars(Path dir) throws IOException {
    List<Path> r = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) r.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs")))
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(r::add); }
    return r;
  }
  static void unzip(Path zip, Path dest, String skip) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (skip != null && e.getName().startsWith(skip)) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, such as ../x, stops the whole extraction
        // with an IOException.
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent()); Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
