/*
 * Checks strings against fixed patterns for email, user name, password and code formats, and
 * offers a non-empty equality test. Null or empty input is rejected before any pattern runs.
 */
package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateModel {
	
	public static void main(String[] args) {
		System.out.print(regexFunc("[a-zA-Z0-9_]*","sfasfsaf"));
	}
	
	/**
	 * matches() requires the whole value to fit the pattern, unlike find().
	 */
	private static boolean regexFunc(String regex, String value) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * 电子邮箱验证
	 * @param value
	 * @return 符合返回true
	 */
	public static boolean isEmail(String value){
		if(null==value||"".equals(value)) return false;
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";		
		return regexFunc(regex, value);
	}
	
	/**
	 * 用户名验证（字母开头，由字母，数字，下划线组成，长度为4-48个字符）
	 * @param value
	 * @return 符合返回true
	 */
	public static boolean isuName(String value){
		if(null==value||"".equals(value)) return false;
		String regex = "^[a-zA-Z]\\w{3,47}$";		
		return regexFunc(regex, value);
	}
	
	/**
	 * 密码验证（数字，字母，下划线,长4～64字符）
	 * @param value
	 * @return 符合返回true
	 */
	public static boolean isPWD(String value){
		if(null==value||"".equals(value)) return false;
		// The first character must be a letter or digit, so "_abc" fails while "a_bc" passes; \w
		// allows the underscore in the remaining 3 to 63 characters.
		String regex = "^[0-9a-zA-Z]\\w{3,63}$";		
		return regexFunc(regex, value);
	}
	/**
	 * 两个字符串判断是否相等
	 * @param a
	 * @param b
	 * @return 符合返回true
	 */
	public static boolean isEquals(String a,String b){
		// Two empty strings count as not equal, because emptiness is rejected first.
		if(null==a||"".equalsIgnoreCase(a)) return false;
		if(null==b||"".equalsIgnoreCase(b)) return false;
		return a.equals(b);
	}
	
	public static boolean isCode(String value){
		if(null==value||"".equalsIgnoreCase(value)) return false;
		String regex = "[a-zA-Z0-9]*";		
		return regexFunc(regex, value);
	}

}
