/*
 * One list row, a header or a child according to type, naming a raw clip and its display title.
 */
package ringtone;

import java.util.List;

public class GSRingtone {

    public String RAW_FILE_NAME;
    public String SHOW_FILENAME;
    public int type;
    /**
     * Holds the hidden children while the header is closed; null while it is open.
     */
    public List<GSRingtone> invisibleChildren;

    public GSRingtone(String RAW_FILE_NAME, String SHOW_FILENAME,int type) {
        this.SHOW_FILENAME = SHOW_FILENAME;
        this.RAW_FILE_NAME = RAW_FILE_NAME;
        this.type = type;
    }
}
