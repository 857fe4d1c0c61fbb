/**
 * Thrown by XmlParser when the document is not well-formed XML.
 */
public class XmlParseException extends Exception {
    public XmlParseException(String message) {
        super(message);
    }
}
