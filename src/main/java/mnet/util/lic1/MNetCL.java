/*
 * Starts an application through a class loader built from the java.class.path entries with a null
 * parent, so only the bootstrap loader is consulted first. main builds the loader, makes it the
 * context loader, looks up LicNative.func100 and ServerAdmin.stopServer reflectively, then loads
 * the class named by the first argument and runs its main. findClass reads class bytes from a
 * system resource and passes .impl bytes to func100 before defining them.
 */
package mnet.util.lic1;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

/**
 * ClassLoader über die Einträge von java.class.path,
 * prüft .impl-Klassen vor dem Definieren über LicNative.func100
 */
public class MNetCL
    extends URLClassLoader
{

private static final String EXCL_CLASS = "mnet.util.lic1.LicNative";
private static final String SERVERADMIN_CLASS = "mnet.admin.server.ServerAdmin";
private Method licNativeMethod;
private static Method serverAdminStopServer;
public  static MNetCL instance;
private MNetCL( URL[] urls, ClassLoader parent) {
  super(urls,parent);
}

protected Class findClass(String name) throws ClassNotFoundException {
  String cName = name.replace('.','/');
  // Lizenzprüfung nur, wenn cName.impl gefunden wird,
  // bei cName.class bzw. cName.properties nicht
  String implName = cName + ".impl";
  boolean doLicenseCheck = true;
  try {
    // Resources are looked up through the system class loader, not through this loader's URLs.
    InputStream in = getSystemResourceAsStream(implName);
    if (in == null) {
      in = getSystemResourceAsStream(cName + ".class");
      if (in == null) in = getSystemResourceAsStream(cName + ".properties");
      // Only bytes from the .impl resource are checked. If no resource exists at all, the null
      // stream fails on available() and ends as ClassNotFoundException.
      doLicenseCheck = false;
    }
    BufferedInputStream bin = new BufferedInputStream(in);
    byte[] ba = new byte[bin.available()];
    bin.read(ba);
    bin.close();

    definePackage(name);
    // unveränderte Kopie, falls die geprüften Bytes nicht definierbar sind
    byte[] copy = new byte[ba.length];
    System.arraycopy(ba,0,copy,0,ba.length);

    // lic hier prüfen wenn cName.impl
    if (!name.equals(MNetCL.EXCL_CLASS) && doLicenseCheck)
      licNativeMethod.invoke(null,new Object[]{ba});

    Class ret = null;
    try {
      ret = defineClass(name,ba,0,ba.length);
    }
    catch (ClassFormatError cfe) {
      ret = defineClass(name,copy,0,copy.length);
    }
    return ret;
  }
  catch (Exception ex) {
    throw new ClassNotFoundException(name);
  }
}
/**
 * Derives the package by cutting at the last dot ("a.b.C" gives "a.b"; a name without a dot is
 * used whole) and defines it once with an empty manifest.
 */
private void definePackage(String name) {
  String pkg = name;
  int pos = name.lastIndexOf('.');
  if (pos != -1) pkg = name.substring(0,pos);
  Package pckg = getPackage(pkg);
  if (pckg != null) return;
  super.definePackage(pkg,new Manifest(),null);
}
/**
 * create MNetCL and load main Class
 **/
public static void main(String[] aArgs)
  throws MalformedURLException,
         ClassNotFoundException,
         NoSuchMethodException,
         IllegalAccessException
{
  final String classpath = System.getProperty("java.class.path");
  ArrayList cp = new ArrayList();
  StringTokenizer tok = new StringTokenizer(classpath,File.pathSeparator,false);
  while(tok.hasMoreElements())
    cp.add(tok.nextToken());
  URL[] urls = new URL[cp.size()];
  for(int i=0;i<cp.size();i++) {
    String url = (String)cp.get(i);
    urls[i] = new File(url).toURL();
  }
  instance = new MNetCL(urls,null);
  Thread.currentThread().setContextClassLoader(instance);

  instance.licNativeMethod = instance.loadClass(MNetCL.EXCL_CLASS).getMethod("func100",
   new Class[]{byte[].class});

  serverAdminStopServer = instance.loadClass(MNetCL.SERVERADMIN_CLASS).getMethod("stopServer",
   new Class[]{String[].class});

  // Requires at least one argument. For ["x.Main","-p"] the target main gets ["-p"].
  Class  mainClass  = instance.loadClass(aArgs[0]);
  Method mainMethod = mainClass.getMethod("main",new Class[]{String[].class});
  String[] args = new String[aArgs.length-1];
  System.arraycopy(aArgs,1,args,0,args.length);
  try {
    mainMethod.invoke(null,new Object[]{args});
  }
  catch (InvocationTargetException e) {
    e.printStackTrace();
    // Only exceptions thrown inside the target main end the process with -1.
    System.exit(-1);
  }
}
public static void stopServer(String[] args) {
  try {
    // Works only after main has set serverAdminStopServer. Before that, the resulting exception is
    // printed and swallowed.
    serverAdminStopServer.invoke(null,new Object[] {args});
  }
  catch (Exception e) {
    e.printStackTrace();
  }
}
}
