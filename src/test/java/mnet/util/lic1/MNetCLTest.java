/*
 * Tests MNetCL by launching it in a child JVM with a main class name and the arguments a and b,
 * checking the combined output and exit status; one test also calls its static methods in-process.
 * The run helper stores the child's exit code in the exit field, so each check on exit must follow
 * the run call it belongs to.
 */
package mnet.util.lic1;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class MNetCLTest
{

private static final String CP = "target/classes" + File.pathSeparator + "target/test-classes";
private int exit;

// runs MNetCL in a child java as the README does, returns stdout and stderr
private String run(String cp, String mainClass) throws Exception {
  Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
    "mnet.util.lic1.MNetCL", mainClass, "a", "b").redirectErrorStream(true).start();
  String out = new String(p.getInputStream().readAllBytes());
  // Output is read to the end before waiting, so the child cannot stall on a full pipe.
  exit = p.waitFor();
  return out;
}

@Test
public void startRunsMainClassWithRemainingArguments() throws Exception {
  assertTrue(run(CP, "mnet.admin.server.ServerAdmin").contains("server started [a, b]"));
  assertEquals(0, exit);
  assertTrue(run(CP, "mnet.NoSuchMain").contains("ClassNotFoundException: mnet.NoSuchMain"));
  assertNotEquals(0, exit);
}

@Test
public void implClassIsRefusedWhileLicNativeIsExempt() throws Exception {
  Path dir = Files.createTempDirectory("impl");
  // Compiled copies renamed with an .impl suffix go into a temporary directory that is put ahead
  // of CP.
  for (String c : new String[]{"mnet/admin/server/ServerAdmin", "mnet/util/lic1/LicNative"}) {
    Path impl = dir.resolve(c + ".impl");
    Files.createDirectories(impl.getParent());
    Files.copy(Path.of("target/test-classes/" + c + ".class"), impl);
  }
  String out = run(dir + File.pathSeparator + CP, "mnet.admin.server.ServerAdmin");
  assertTrue(out, out.contains("ClassNotFoundException: mnet.admin.server.ServerAdmin"));
  assertNotEquals(0, exit);
}

@Test
public void stopServerReachesTheServerThatMainStarted() throws Exception {
  PrintStream out = System.out;
  ByteArrayOutputStream buf = new ByteArrayOutputStream();
  System.setOut(new PrintStream(buf, true));
  try {
    // This call comes before main, and its output is not checked.
    MNetCL.stopServer(new String[]{"now"});
    MNetCL.main(new String[]{"mnet.admin.server.ServerAdmin", "a"});
    MNetCL.stopServer(new String[]{"now"});
  }
  finally {
    // Restores the real stdout even if a call throws.
    System.setOut(out);
  }
  // endsWith checks only the final line, the stop that follows main.
  assertTrue(buf.toString(), buf.toString().endsWith("server [a] stopped [now]" + System.lineSeparator()));
}
}
