/*
 * Rebuilds the output folder from scratch on each run. It deletes everything in it, then copies
 * every regular file of the source tree except those whose relative path is given after the first
 * two arguments, and fails when a given path matches no file.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

/** Copies the app's sources to the folder both compilers read, leaving out the files the pom still excludes. */
public class SrcPrep {
  public static void main(String[] a) throws IOException {
    Path src = Paths.get(a[0]), out = Paths.get(a[1]);
    Set<String> excluded = new HashSet<>(Arrays.asList(a).subList(2, a.length));
    if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
      // Reverse order deletes children before their folders.
      s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).toList(); }
    int kept = 0;
    for (Path f : files) {
      String rel = src.relativize(f).toString().replace('\\', '/');
      // Removing each match leaves only the names that matched nothing.
      if (excluded.remove(rel)) continue;
      Path dest = out.resolve(rel);
      Files.createDirectories(dest.getParent());
      Files.copy(f, dest, StandardCopyOption.COPY_ATTRIBUTES);
      kept++;
    }
    System.out.println("SrcPrep: " + kept + " source files in the build, " + (files.size() - kept) + " excluded");
    if (!excluded.isEmpty()) { System.err.println("SrcPrep: excluded files that don't exist: " + excluded); System.exit(1); }
  }
}
