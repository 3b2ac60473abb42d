// Stand-in for cn.bmob.v3.listener.SaveListener (the Bmob cloud SDK): receives the new objectId.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
