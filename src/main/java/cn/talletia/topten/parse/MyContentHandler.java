/*
 * SAX handler that fills the items of an RssxmlParse from a feed. Title and link text go to the
 * item at the static index number, and each media:thumbnail start tag stores its image URL there
 * and moves on to the next item. Because the index moves only at a thumbnail, an item's title and
 * link land on the same item only if they come before its thumbnail. number is shared by all
 * instances and reset when the rss element closes.
 */
package cn.talletia.topten.parse;

import cn.talletia.music.topten;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyContentHandler extends DefaultHandler { 
	
	public static int number = 0;
   private String tagName = null;
   public String link = "";
   public String musicName = "";
   public RssxmlParse rssxmlParse = null;
   topten aTop10 = null;
   
   public MyContentHandler(topten aTop10, RssxmlParse rssxmlParse)
   {
	   this.aTop10 = aTop10;
	   this.rssxmlParse = rssxmlParse;
   }
   
   @Override
   public void startDocument() throws SAXException {
   }
   @Override
   public void endDocument() throws SAXException {
   }
   @Override
   public void startElement(String uri, String localName, String qName,
                   Attributes attributes) throws SAXException {
    tagName = localName;
   if( qName.equals("media:thumbnail")){
	   
	   // Takes the second attribute by position, not by name.
	   rssxmlParse.getItemArray(number).setUrl_musicImage(attributes.getValue(1));
	   
	   number++;
   }
   }
   @Override
   public void characters(char[] ch, int start, int length)
                   throws SAXException {
    //得到单签tag所指向的值
    if(tagName.equals("title"))
    {
   String tag = new String(ch, start, length);
   // Text is appended because SAX may deliver one element's text in several chunks.
   musicName += tag;
    }
    if(tagName.equals("link"))
    {
  	 String tag = new String(ch, start, length);
  	 link += tag;
    }
   }
   @Override
   public void endElement(String uri, String localName, String qName) 
                   throws SAXException {

    if(localName.equals("link"))
    {
   	rssxmlParse.getItemArray(number).setLink(link);
   	System.out.println("link\ufffd\ufffdnumber~~~~~~"+number);
   	link = "";
    }
    if(localName.equals("title"))
    {
   	rssxmlParse.getItemArray(number).setMusicName(musicName);
   	System.out.println("title\ufffd\ufffdnumber~~~~~~"+number);
   	musicName="";
    }
    if(localName.equals("rss"))
    {
   	 number = 0;
   	System.out.println("rss\ufffd\ufffdnumber~~~~~~"+number);
    }
    // Clearing tagName keeps whitespace between elements out of the title and link buffers.
    tagName = "";
   }
}
