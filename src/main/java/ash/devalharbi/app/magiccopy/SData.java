/*
 * Key names RegFormActivity uses to build each user's database record.
 */
package ash.devalharbi.app.magiccopy;

public class SData {
    public static final String USERS = "users";
    public static final String COPY_NODE = "cop_item";
    public static final String DIV_KEY_NODE = "div_key";
}
