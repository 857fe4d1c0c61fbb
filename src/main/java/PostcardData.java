/**
 * Holds a postcard's text fields and image for upload and turns them into an XML form that is
 * split around the image. getPayload gives the opening bytes up to the image tag. getXmlFooter
 * closes that tag and lists source, originator, product, message, the address parts, caption,
 * sender, recipient and theme, each escaped. A footer set with setXmlFooter replaces that
 * generated output as is. The image bytes given to setPayload are returned by getThumbnail and
 * measured by getLength.
 */
public class PostcardData  extends  UploadItem{
    /**
     * The payload is only this opening part. getXmlFooter supplies the rest, starting with the
     * closing image tag, so the image data belongs between the two.
     */
    private final String xmlHeader =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<s:postcardForm " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
            "xsi:schemaLocation=\"http://schemas.example/postcardalbum.xsd\" " +
            "xmlns:s=\"http://schemas.example/\">\n" +
            "\t<s:image>";
    
    public String caption = "";
    public String message = "";
    public String from = "";
    public Address address = new Address();
    public String theme = "";
    private int imageSize;   

	public PostcardData(String source, String originator)
	{
		super(source, originator);
		// The product is fixed to postcard here and appears in the generated footer.
		product = "postcard";
	}
	
	public byte[] getPayload()
	{
		return xmlHeader.getBytes();
	}

	public String getXmlFooter()
	{
		// Once a footer is set, it replaces the generated XML.
		if (xmlFooter != null)
		{
			return xmlFooter;
		}
		StringBuffer sb = new StringBuffer(200);
		sb.append("</s:image>");
		// Field values are escaped as XML text.
		sb.append("\t<s:source>"+StringUtil.escapeXml(source)+"</s:source>\n");
		sb.append("\t<s:originator>"+StringUtil.escapeXml(originator)+"</s:originator>\n");
		sb.append("\t<s:product>"+StringUtil.escapeXml(product)+"</s:product>\n");
		sb.append("\t<s:message>"+StringUtil.escapeXml(message)+"</s:message>\n");
		sb.append("\t<s:house>"+StringUtil.escapeXml(address.getHouse())+"</s:house>\n");
		sb.append("\t<s:street>"+StringUtil.escapeXml(address.getStreet())+"</s:street>\n");
		sb.append("\t<s:city>"+StringUtil.escapeXml(address.getCity())+"</s:city>\n");
		sb.append("\t<s:postcode>"+StringUtil.escapeXml(address.getPostalCode())+"</s:postcode>\n");
		sb.append("\t<s:country>"+StringUtil.escapeXml(address.getCountry())+"</s:country>\n");
		sb.append("\t<s:caption>"+StringUtil.escapeXml(caption)+"</s:caption>\n");
		sb.append("\t<s:from>"+StringUtil.escapeXml(from)+"</s:from>\n");
		// The recipient is taken from the address name, not from the from field.
		sb.append("\t<s:recipient>"+StringUtil.escapeXml(address.getName())+"</s:recipient>\n");
		sb.append("\t<s:theme>"+StringUtil.escapeXml(theme)+"</s:theme>\n");
		sb.append("</s:postcardForm>");
		return sb.toString();
	}

	public void setXmlFooter(String footer)
	{
		xmlFooter = footer;
	}

	public String getLocator()
	{
		return locator;
	}

	public void setLocator(String locator)
	{
		this.locator = locator;
	}

	public byte[] getThumbnail()
	{
		return payload;
	}

	public void setPayload(byte[] image)
	{
		payload = image;
	}

	public int getLength()
	{
		// This counts only the image bytes; the header and footer are not included.
		return payload.length;
	}

	public void setImageSize(int size)
	{
		imageSize = size;
	}

	public void setOriginator(String originator)
	{
		this.originator = originator;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setMessage(String msg)
	{
		this.message = msg;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setAddress(Address address)
	{
		// Replaces the whole Address object. The footer reads it at the moment getXmlFooter is
		// called.
		this.address = address;
	}

	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	
}
