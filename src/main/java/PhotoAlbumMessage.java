/*
 * Builds the XML upload document for a photo album item in two parts. getPayload returns the
 * encoded header bytes. getXmlFooter closes the image element, adds album, title, text, source,
 * product, originator and date elements, then closes the root. Thumbnail bytes, a footer override
 * and the locator live in inherited fields.
 */
import java.io.UnsupportedEncodingException;

/**
 * Photo album version of the upload payload.
 * */
public class PhotoAlbumMessage extends UploadItem
{
  /**
   * Opening of the XML document, left inside an open s:image element; getPayload sends only this
   * part, and getXmlFooter starts by closing s:image and ends by closing the root.
   */
  private final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
    "<s:photoalbumForm xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://or.photoalbum.example/photoalbum.xsd\" xmlns:s=\"http://or.photoalbum.example/\">" + 
                      "\n\t<s:image>";
  private String owner;

  /**
   * The product is fixed to photoalbum, and the owner is appended to every album name in the
   * footer.
   */
  public PhotoAlbumMessage(final String source, String originator, String owner)
  {
    super(source, originator);
    this.product = "photoalbum"; 
    this.owner  = owner; 
  }
 
  public byte[] getPayload() {
    byte[] result;
    try {
      // UTF-8 matches the encoding declared in the header. If the platform lacks it, the default
      // platform encoding is used instead.
      result = xmlHeader.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      result = xmlHeader.getBytes();
    }
    return result;
  }
  
  public String getXmlFooter() {
    // A value given through setXmlFooter is returned as is and no XML is built.
    if(xmlFooter != null) {
      return xmlFooter;
    }
    
    StringBuffer buf = new StringBuffer(200);
    buf.append("</s:image>");
    
    // Album elements come only from the listener, so none are written when it is null.
    if(listener != null) {
      String [] names = listener.getAlbumNames();
      for (int i = 0; i < names.length; i++) {
        buf.append("\n\t<s:album>");
        System.out.println(">>>>>>>PhotoAlbumEntitie" + owner); 
          // Name, separator and owner are escaped together, e.g. album Trips with owner u1 gives
          // Trips@!@u1.
          buf.append(StringUtil.escapeXml(names[i] + "@!@" + owner));
         buf.append("</s:album>");
      }
    }
    
    buf.append("\t<s:title>");
    // Without a listener, title and text are written as empty elements, while source, product and
    // originator still follow.
    buf.append(listener == null ? "" : StringUtil.escapeXml(listener.getTitle()));
    buf.append("\t</s:title>");

    buf.append("\t<s:text>");
    buf.append(listener == null ? "" : StringUtil.escapeXml(listener.getText()));
    buf.append("\t</s:text>");
    
    buf.append("\t<s:source>");
    buf.append(StringUtil.escapeXml(source));
    buf.append("</s:source>\n");
    
    buf.append("\t<s:product>");
    buf.append(StringUtil.escapeXml(product));
    buf.append("</s:product>\n");
    
    buf.append("\t<s:originator>");
    buf.append(StringUtil.escapeXml(originator));
    buf.append("</s:originator>\n");
    
    buf.append("\t<s:date>");
      // The date element always carries the literal 0.
      buf.append("0");
    buf.append("\t</s:date>\n");
    
    buf.append("</s:photoalbumForm>");
    return(buf.toString());
  }

  public byte [] getThumbnail() {
    return payload;
  }
  
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }
  
  /**
   * This is the length of the thumbnail bytes set through setPayload, not of the header.
   */
  public int getLength() {
    return payload.length;
  }

  public void setXmlFooter(String footer) {
    this.xmlFooter = footer;
  }
  
  public void setLocator(String locator) {
    this.locator = locator;
  }
  
  public String getLocator() {
    return(locator);
  }
  
}
