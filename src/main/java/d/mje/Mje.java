/*
 * Holds fixed name, code-name, version, identifier and tag strings for this JSON extension, plus a
 * mutable static DEBUG flag that starts false.
 */
package d.mje;

public final class Mje
{

  public static final String NAME = "minimal-json-ext";

  public static final String CODE_NAME = "minimal-json-ext";

  public static final String VERSION = "0.1.0";

  public static final String UUID = "c9a19d4c-5e85-4b19-9e99-eb96d5df7c9c";

  public static final String TAG = "minimal-json-ext::c9a19d4c::0.1.0";

  public static final String RELEASE_DATE = "April 2nd, 2020";

  public static boolean DEBUG = false;

  private Mje() {}

}
