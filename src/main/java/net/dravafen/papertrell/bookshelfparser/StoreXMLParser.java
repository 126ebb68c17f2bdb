package net.dravafen.papertrell.bookshelfparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the store server's answers: a Titles document (Title elements with TitleId, TitleName,
 * AuthorName, Price, TitleType, ImageUrl, ImageChecksum, Checksum, ZipUrl, CdnUrl, PurchaseStatus,
 * Order and Tags/Tag) or a Categories document (Category elements with CategoryId, CategoryName,
 * ChildCount, TotalTitleCount).
 */
public class StoreXMLParser {

	private Document document;

	public StoreXMLParser(InputStream in) throws IOException, SAXException, ParserConfigurationException {
		// The caller keeps the stream and closes it; malformed XML throws here, not in the
		// getters.
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * The titles by id, in the server's order, with their download state from the library's
	 * status map (id: download status, id_checksum: downloaded checksum, id_zipstatus: zip status).
	 */
	public LinkedHashMap<String, TitleObject> getTitles(HashMap<String, String> downloadStatus) {
		LinkedHashMap<String, TitleObject> titles = new LinkedHashMap<String, TitleObject>();
		NodeList nodes = document.getElementsByTagName("Title");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element title = (Element) nodes.item(i);
			String id = text(title, "TitleId");
			// The values are always true; only the keys, the tag texts, matter.
			HashMap<String, Boolean> mapTags = new HashMap<String, Boolean>();
			NodeList tags = title.getElementsByTagName("Tag");
			for (int t = 0; t < tags.getLength(); t++)
				mapTags.put(tags.item(t).getTextContent(), true);
			String checksum = text(title, "Checksum");
			// A title missing from the status map counts as status 0; a missing zip status as -1.
			int status = number(downloadStatus.get(id), 0);
			int zipStatus = number(downloadStatus.get(id + "_zipstatus"), -1);
			String downloadedChecksum = downloadStatus.get(id + "_checksum");
			// A downloaded book that has changed on the store since is offered for download again.
			if (status == 2 && downloadedChecksum != null && !downloadedChecksum.isEmpty()
					&& !downloadedChecksum.equals(checksum))
				status = 0;
			TitleObject titleObject = new TitleObject(0, id, text(title, "TitleName"), text(title, "ImageUrl"),
					text(title, "AuthorName"), checksum, text(title, "ImageChecksum"), mapTags, text(title, "ZipUrl"),
					status, text(title, "Price"), number(text(title, "PurchaseStatus"), 0),
					zipStatus == 1 && status == 2 ? "true" : null, text(title, "CdnUrl"));
			titleObject.setTitleType(number(text(title, "TitleType"), 0));
			titleObject.setZipStatus(zipStatus);
			// Without a valid Order a title takes its one-based position, e.g. the third Title
			// gets 3.
			titleObject.setOrder(number(text(title, "Order"), i + 1));
			// A repeated TitleId replaces the earlier title but keeps the earlier one's position
			// in the order.
			titles.put(id, titleObject);
		}
		return titles;
	}

	/** The categories by id; the counts stay as sent. */
	public LinkedHashMap<String, CategoryData> getCategories() {
		LinkedHashMap<String, CategoryData> categories = new LinkedHashMap<String, CategoryData>();
		NodeList nodes = document.getElementsByTagName("Category");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element category = (Element) nodes.item(i);
			String id = text(category, "CategoryId");
			categories.put(id, new CategoryData(id, text(category, "CategoryName"), text(category, "ChildCount"),
					text(category, "TotalTitleCount")));
		}
		return categories;
	}

	/** The text of the element's first child element of that name, null when there is none. */
	private static String text(Element parent, String name) {
		// getElementsByTagName searches at any depth, in document order, so a nested element of
		// that name can be matched.
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	private static int number(String text, int defaultValue) {
		try {
			// null or non-numeric text, as from a missing element, throws NumberFormatException
			// and yields the default.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
