/*
 * Holds the top-ten entries in a growing list. getItemArray creates entries on demand, so a parser
 * can fill the fields of entry n before earlier entries exist, and Item carries each entry's name,
 * link and picture address.
 */
package cn.talletia.topten.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the top-ten feed, filled by MyContentHandler by position.
 */
public class RssxmlParse {
    private final List<Item> items = new ArrayList<Item>();

    /** The entry at this position, made empty on first use. */
    public Item getItemArray(int index) {
        // The list is padded with empty entries up to the index. On an empty list getItemArray(3)
        // adds four entries and returns the fourth, and a later getItemArray(1) returns an
        // existing one.
        while (items.size() <= index) {
            items.add(new Item());
        }
        return items.get(index);
    }

    public static class Item {
        private String musicName;
        private String link;
        private String url_musicImage;

        public String getMusicName() {
            return musicName;
        }

        public void setMusicName(String musicName) {
            this.musicName = musicName;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getUrl_musicImage() {
            return url_musicImage;
        }

        public void setUrl_musicImage(String url_musicImage) {
            this.url_musicImage = url_musicImage;
        }
    }
}
