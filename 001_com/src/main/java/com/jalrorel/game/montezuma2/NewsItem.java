/*
 * Holds one news entry and converts it between three forms: the child elements of an XML item,
 * read by parse; a binary record written by write; and the same record read by the stream
 * constructor. Optional parts come in pairs or groups: banner url and cache, image url and cache,
 * screenshots url, cache and count, more text and action, download text and action. parse and the
 * stream constructor leave each group either fully set or fully null, and write relies on that. In
 * the binary record a missing group is written as empty strings and read back as null.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsItem implements Marker
{
	/**
	 * Written first by write; the stream constructor starts reading at guid.
	 */
	public int version = 0x100;
	public int guid = -1;
	public String title = null;
	public String pubDate = null;
	public String gameName = null;

	public String bannerUrl = null;
	public String bannerCache = null;
	public String description = null;
	public String imageUrl = null;
	public String imageCache = null;

	public String screenshotsUrl = null;
	public String screenshotsCache = null;
	public int screenshotCount = 0;

	public String moreText = null;
	public String moreAction = null;
	public String downloadText = null;
	public String downloadAction = null;

	/**
	 * Set to true when the entry is tapped in the news list. It is stored in the binary record,
	 * and an XML read element is true only when it contains 1.
	 */
	public boolean read = false;

	public NewsItem()
	{
	}

	/**
	 * Reads fields in the order write emits them after its leading version int. An empty string
	 * marks a missing value; for example, an empty bannerUrl clears bannerCache too. A read error
	 * is logged and leaves the remaining fields at their defaults.
	 */
	public NewsItem(DataInputStream dis)
	{
		try
		{
			guid = dis.readInt();

			title = dis.readUTF();
			pubDate = dis.readUTF();
			gameName = dis.readUTF();
			if (gameName.equals("")) gameName = null;

			bannerUrl = dis.readUTF();
			bannerCache = dis.readUTF();
			if (bannerUrl.equals("")) bannerUrl = bannerCache = null;

			description = dis.readUTF();
			imageUrl = dis.readUTF();
			imageCache = dis.readUTF();
			if (imageUrl.equals("")) imageUrl = imageCache = null;

			screenshotsUrl = dis.readUTF();
			screenshotsCache = dis.readUTF();
			screenshotCount = dis.readInt();

			// A zero count drops the screenshot url and cache, whatever they contain.
			if (screenshotCount == 0)
			{
				screenshotsUrl = screenshotsCache = null;
			}

			moreText = dis.readUTF();
			moreAction = dis.readUTF();
			if (moreAction.equals("")) moreAction = moreText = null;

			downloadText = dis.readUTF();
			downloadAction = dis.readUTF();
			if (downloadAction.equals("")) downloadAction = downloadText = null;

			read = dis.readBoolean();
		}
		catch (IOException ioe)
		{
			GameThread.instance.log("News::News:  cannot deserialize from file");
		}
	}

	/**
	 * Expects the parser on the item start tag. Each iteration must land on a child start tag.
	 * Recognised children store their text or attributes, and nextText moves to the child's end
	 * tag. The loop ends when nextTag reaches the item's end tag.
	 */
	public Marker parse(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		xpp.nextTag();
		while(true)
		{
			// 2 = start tag
			xpp.require(2, null, null);
			String name = xpp.getName();
			if(name.equals("guid"))
			{
				// Non-numeric guid text makes Integer.valueOf throw NumberFormatException, which
				// leaves this method uncaught.
				guid = Integer.valueOf(xpp.nextText());
			}
			else if(name.equals("title"))
			{
				title = xpp.nextText();
			}
			else if(name.equals("pubDate"))
			{
				pubDate = xpp.nextText();
			}
			else if(name.equals("gameName"))
			{
				gameName = xpp.nextText();
			}
			else if(name.equals("banner"))
			{
				bannerUrl = xpp.getAttributeValue(null, "url");
				bannerCache = xpp.getAttributeValue(null, "cache");
				xpp.nextText();
			}
			else if(name.equals("description"))
			{
				description = xpp.nextText();
			}
			else if(name.equals("image"))
			{
				imageUrl = xpp.getAttributeValue(null, "url");
				imageCache = xpp.getAttributeValue(null, "cache");
				xpp.nextText();
			}
			else if(name.equals("screenshots"))
			{
				screenshotsUrl = xpp.getAttributeValue(null, "url");
				screenshotCount = Integer.valueOf(xpp.getAttributeValue(null, "count"));
				screenshotsCache = xpp.getAttributeValue(null, "cache");
				xpp.nextText();
			}
			else if(name.equals("more"))
			{
				moreText = xpp.getAttributeValue(null, "text");
				moreAction = xpp.getAttributeValue(null, "action");
				xpp.nextText();
			}
			else if(name.equals("download"))
			{
				downloadText = xpp.getAttributeValue(null, "text");
				downloadAction = xpp.getAttributeValue(null, "action");
				xpp.nextText();
			}
			else if(name.equals("read"))
			{
				read = "1".equals(xpp.nextText());
			}
			// 3 = end tag
			if(xpp.nextTag() == 3)
			{
				break;
			}
		}

		// An incomplete group is dropped as a whole, and screenshots also need a non-zero count.
		// This lets write emit every member of any group whose key is set.
		if (bannerUrl == null || bannerCache == null) bannerUrl = bannerCache = null;
		if (imageUrl == null || imageCache == null) imageUrl = imageCache = null;
		if (screenshotsUrl == null || screenshotsCache == null || screenshotCount == 0)
		{
			screenshotsUrl = screenshotsCache = null;
			screenshotCount = 0;
		}

		if (moreAction == null || moreText == null) moreAction = moreText = null;
		if (downloadAction == null || downloadText == null) downloadAction = downloadText = null;

		return this;
	}

	/**
	 * Field order must match the stream constructor. A null group is written as empty strings and
	 * a zero screenshot count, which the constructor maps back to null. title and pubDate are
	 * written as they are.
	 */
	public void write(DataOutputStream dos)
	{
		try
		{
			dos.writeInt(version);
			dos.writeInt(guid);

			dos.writeUTF(title);
			dos.writeUTF(pubDate);

			if (gameName != null)
			{
				dos.writeUTF(gameName);
			}
			else
			{
				dos.writeUTF("");
			}

			if (bannerUrl != null)
			{
				dos.writeUTF(bannerUrl);
				dos.writeUTF(bannerCache);
			}
			else
			{
				dos.writeUTF("");
				dos.writeUTF("");
			}

			dos.writeUTF(description != null ? description : "");

			if (imageUrl != null)
			{
				dos.writeUTF(imageUrl);
				dos.writeUTF(imageCache);
			}
			else
			{
				dos.writeUTF("");
				dos.writeUTF("");
			}

			if (screenshotsUrl != null)
			{
				dos.writeUTF(screenshotsUrl);
				dos.writeUTF(screenshotsCache);
				dos.writeInt(screenshotCount);
			}
			else
			{
				dos.writeUTF("");
				dos.writeUTF("");
				dos.writeInt(0);
			}

			if (moreAction != null)
			{
				dos.writeUTF(moreText);
				dos.writeUTF(moreAction);
			}
			else
			{
				dos.writeUTF("");
				dos.writeUTF("");
			}

			if (downloadAction != null)
			{
				dos.writeUTF(downloadText);
				dos.writeUTF(downloadAction);
			}
			else
			{
				dos.writeUTF("");
				dos.writeUTF("");
			}

			dos.writeBoolean(read);
		}
		catch (IOException ioe)
		{
			GameThread.instance.log("News::save:  cannot serialize to file");
		}
	}

	public boolean isValid()
	{
		return true;
	}
}
