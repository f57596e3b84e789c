// Stand-in for the server program that MNetCL starts; that program is not part of this project.
package mnet.admin.server;

import java.util.Arrays;

public class ServerAdmin
{

private static String[] startArgs;

public static void main(String[] args) {
  startArgs = args;
  System.out.println("server started " + Arrays.toString(args));
}
public static void stopServer(String[] args) {
  System.out.println("server " + Arrays.toString(startArgs) + " stopped " + Arrays.toString(args));
}
}
