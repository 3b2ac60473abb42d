// Stand-in for cn.bmob.v3.datatype.BmobFile (the Bmob cloud SDK): only a field type here.
package cn.bmob.v3.datatype;

import java.io.Serializable;

public class BmobFile implements Serializable {
}
