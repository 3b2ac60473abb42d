// Stand-in for cn.sharesdk.framework.Platform (a sharing service SDK): only a field type here.
package cn.sharesdk.framework;

public abstract class Platform {
}
