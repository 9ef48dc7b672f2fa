/*
 * Both URLs are computed once when the class loads, so setting hfut.api afterwards has no effect.
 */
package hfut.edu.net;

/**
 * Where the app's server is: the system property hfut.api, else port 8080 of this machine.
 */
public class ApiConfig {
    public static final String BASE_URL = System.getProperty("hfut.api", "http://localhost:8080");
    /**
     * Serves an uploaded image: IMAGE_URL + "?key=" + its key.
     */
    public static final String IMAGE_URL = BASE_URL + "/image";
}
