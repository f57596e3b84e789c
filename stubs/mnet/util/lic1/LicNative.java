// Stand-in for the native licence check, which can't be had here.
// It holds no licence and refuses every class it is asked about.
package mnet.util.lic1;

public class LicNative
{

public static void func100(byte[] ba) {
  throw new SecurityException("no licence");
}
}
