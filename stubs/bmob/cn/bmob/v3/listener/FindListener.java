// Stand-in for cn.bmob.v3.listener.FindListener (the Bmob cloud SDK): receives a query's rows.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
