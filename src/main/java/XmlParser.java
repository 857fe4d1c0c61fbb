import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the album sync reply, handed on to kXML 2. next() returns 1 at the end of the
 * document, 2 for a start tag, 3 for an end tag and 4 for text.
 */
public class XmlParser {
    private KXmlParser parser = new KXmlParser();

    public void setInput(InputStream in, String encoding) throws XmlParseException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException ex) {
            throw new XmlParseException(ex.getMessage());
        }
    }

    public int next() throws XmlParseException, IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException ex) {
            throw new XmlParseException(ex.getMessage());
        }
    }

    public String getName() {
        return parser.getName();
    }

    public String getText() {
        return parser.getText();
    }
}
