/*
 * Holds a product id, a subscription flag fixed at construction, and a mutable purchase reference;
 * the payload methods here return null and false.
 */
package d.iab;

import java.io.Serializable;

public class Sku
  implements Serializable
{

  private static final long serialVersionUID = 0L;

  public final String id;
  public final boolean isSubscription;
  public Purchase purchase;

  public Sku(String id_p, boolean isSubscription_p)
  {
    super();
    this.id = id_p;
    this.isSubscription = isSubscription_p;
  }

  public String generateDeveloperPayload()
  {
    return null;
  }

  public boolean verifyDeveloperPayload(String p_developerPayload)
  {
    return false;
  }

}
