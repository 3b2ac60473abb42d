// Stand-in for cn.bmob.v3.exception.BmobException (the Bmob cloud SDK).
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    /**
     * Unlike the SDK's, this exception carries no error code.
     */
    public BmobException(String message) {
        super(message);
    }
}
