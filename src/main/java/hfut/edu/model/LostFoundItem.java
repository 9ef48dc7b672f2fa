/*
 * Plain public fields with no logic; the tests store each image's file under the key lost/ plus
 * its name.
 */
package hfut.edu.model;

import java.util.List;

/**
 * A lost-and-found post; type 0 is a lost thing, 1 a found one, and images are upload names.
 */
public class LostFoundItem {
    public int type;
    public String thing;
    public String place;
    public String time;
    public String content;
    public String author;
    public List<String> images;
}
