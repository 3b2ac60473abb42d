// Stand-in for cn.bmob.v3.datatype.BmobDate (the Bmob cloud SDK): a date compared with createdAt.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
    private final String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date);
    }

    /**
     * The date in the form of createdAt, "yyyy-MM-dd HH:mm:ss", so the two compare as text.
     */
    public String getDate() {
        return date;
    }
}
