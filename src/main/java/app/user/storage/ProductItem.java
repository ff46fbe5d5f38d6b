/*
 * One enabled pay product, identified only by the position key that PayConfig.hasProduct matches.
 */
package app.user.storage;

public class ProductItem {

    public String position;

}
