/*
 * Serializes an action record as an int action code followed by an Album body, and renders it as
 * an <action> element holding the code, followed by the body's own XML. read and write must keep
 * the same field order, or a written record will not read back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ActionRecord {
    private int actionCode;
    private Album body;
    
    public void read(DataInputStream in) throws IOException {
        actionCode = in.readInt();
        // Each read builds a fresh Album, so any body set earlier is replaced.
        body = new Album();
        body.read(in);
    }
    
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(actionCode);
        body.write(out);
    }
    public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<action>");
		sb.append(actionCode);
		sb.append("</action>");
		sb.append(body.toXml());
		return sb.toString();
	}

	/**
	 * @param actionCode the actionCode to set
	 */
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * @return the actionCode
	 */
	public int getActionCode() {
		return actionCode;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(Album body) {
		this.body = body;
	}

	/**
	 * @return the body
	 */
	public Album getBody() {
		return body;
	}
}
