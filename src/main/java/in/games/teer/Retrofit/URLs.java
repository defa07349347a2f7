/*
 * Each endpoint is BASE_URL plus a name, so changing BASE_URL moves them all together.
 */
package in.games.teer.Retrofit;

public class URLs {
    public static final String BASE_URL = "https://backend.example/ApiNew_one/";
    public static final String URL_GET_PACKAGES = BASE_URL + "getPackages";
    public static final String URL_GET_WALLET = BASE_URL + "get_wallet";
    public static final String URL_BLOCK_USER = BASE_URL + "block_user";
}
