/*
 * Keeps a process-wide list of activities so that code can finish a given activity, or the first
 * one of a given class. One eagerly created instance is reached through getInstance. Entries only
 * leave the list when they are finished through this class.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerUtils {
	 private  List<Activity> activities = new ArrayList<Activity>();
	  private static ActivityManagerUtils managerUtils = new ActivityManagerUtils();

	  /**
	   * 因为该管理类只需要一个方法实例,所以设计为单例
	   *
	   * @return
	   */
	  public static ActivityManagerUtils getInstance() {
	    return managerUtils;
	  }

	  /**
	   * 添加activity实例到activity管理list
	   *
	   * @param activity
	   */
	  public void addActivity(Activity activity) {
	    activities.add(activity);
	  }


	  /**
	   * 关闭activity,同时从activities中移除改activity实例
	   *
	   * @param activity
	   */
	  public void finishActivity(Activity activity) {
	    if (activity == null) return;
	    activities.remove(activity);
	    activity.finish();
	  }

	  /**
	   * 结束指定类名的Activity
	   */
	  public void finishActivity(Class<?> cls) {
	    if (activities != null) {
	      for (Activity activity : activities) {
	        if (activity.getClass().equals(cls)) {
	          activities.remove(activity);
	          finishActivity(activity);
	          // Only the first match is finished. Breaking right after the removal also keeps the
	          // for-each iterator from advancing over a list that has just changed.
	          break;
	        }
	      }
	    }
	  }

}
