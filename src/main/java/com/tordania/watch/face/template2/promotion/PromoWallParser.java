/*
 * Downloads two XML documents, a list of apps and a single featured app, and turns their elements
 * into public fields that PromoWall reads after parsing. One SAX handler instance receives both
 * documents: startElement stashes an element's attributes in fields, and endElement commits them.
 * The four app lists grow in step, one entry per kept app element, so an index means the same app
 * in each list. Elements whose store link contains this app's package name are dropped, and
 * parseXML throws when no entry was kept.
 */
package com.tordania.watch.face.template2.promotion;

import android.content.Context;

import com.tordania.watch.face.template2.R;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {

    Context context;

    // The system property promo.server points the parser at another promo server.
    final String SERVER_ADDRESS_PREFIX = System.getProperty("promo.server", "https://promo.example/content/catalog/");

    /**
     * Each location is the prefix, then a directory string resource, a separator and a file name
     * string resource, built once in the constructor.
     */
    String serverXMLLocation = "";
    String oneAppPromoLocation = "";

    public ArrayList<String> appTitles = new ArrayList<String>();
    public ArrayList<String> appCategories = new ArrayList<>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();

    public String onePromoGraphic;
    public String oneMarketLink;
    public String oneTitle;

    /**
     * Set to 1 only when an oneApp element ends with a link that does not name this app's package;
     * otherwise it is 0, including when the second download fails.
     */
    public int oneAppExists = 0;

    boolean samePackageNameFound = false;
    /**
     * Number of kept app elements, equal to the size of each list; zero makes parseXML throw.
     */
    public int sizeOfLists = 0;

    /**
     * These hold the attributes of the app element most recently opened, until endElement consumes
     * them.
     */
    String icon;
    String marketLink;
    String category;
    String title;

    public PromoWallParser(Context crossPromotionContext) {
        context = crossPromotionContext;
        serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);
        oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + File.separator + context.getString(R.string.one_app_promo_xml);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Missing attributes become empty strings, so endElement's lowercase comparison always has
        // a string to work on.
        if (qName.equalsIgnoreCase("app")) {
            icon = ((attributes.getValue("gameIconLink") != null) ? attributes.getValue("gameIconLink") : "");
            marketLink = ((attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "");
            category = ((attributes.getValue("template") != null) ? attributes.getValue("template") : "");
            title = ((attributes.getValue("title") != null) ? attributes.getValue("title") : "");
        }
        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = ((attributes.getValue("promoGraphic") != null) ? attributes.getValue("promoGraphic") : "");
            oneMarketLink = ((attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "");
            oneTitle = ((attributes.getValue("title") != null) ? attributes.getValue("title") : "");
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equalsIgnoreCase("app")) {
            // Example: with package a.b, a link containing id=A.B lowercases to contain a.b, so
            // that app is skipped.
            if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);
                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }
        } else if (qName.equalsIgnoreCase("oneApp")) {
            if (!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                oneAppExists = 1;
            } else {
                oneAppExists = 0;
            }
        }
    }

    public synchronized void parseXML() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        // ParserAdapter turns the parser's older SAX1 events into ContentHandler calls on this
        // object, for both documents.
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
        // Never load external entities or DTDs referenced by the downloaded XML
        pa.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        InputSource inSourceList = null;
        // A failed list download or parse is ignored here. Apps kept before a failure part-way
        // through a document stay in the lists, and the size check below decides the outcome.
        try (InputStream listStream = new URL(serverXMLLocation).openStream()) {
            inSourceList = new InputSource(listStream);
            inSourceList.setEncoding("UTF-8");
            pa.parse(inSourceList);
        } catch (Exception e) {

        }
        InputSource inSourceOne = null;
        try (InputStream oneStream = new URL(oneAppPromoLocation).openStream()) {
            inSourceOne = new InputSource(oneStream);
            inSourceOne.setEncoding("UTF-8");
            pa.parse(inSourceOne);
        } catch (Exception e) {
            // Any failure on the second document hides the featured app, even if its element had
            // already ended.
            oneAppExists = 0;
        }

        // An empty list, whether from a failed download or from every app being filtered out, is
        // reported to the caller as an exception.
        if (sizeOfLists == 0) {
            throw new Exception();
        }
    }


}
