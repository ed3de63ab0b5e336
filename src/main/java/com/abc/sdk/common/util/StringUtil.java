package com.abc.sdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {
	/**
	 * Returns the text between the first firstStr and the next secondStr after it. Example:
	 * ("a[b]c", "[", "]") gives "b". A null source, an empty or absent firstStr gives "". When secondStr
	 * is not found, substring(0, -1) throws, the trace is printed and "" is returned.
	 */
	public static String substringBetween(String sourceStr, String firstStr, String secondStr){
		String replaceStr = "";
    	try{
    		if(sourceStr != null){
    			if("".equals(firstStr)){
    				return "";
    			}
    			int first = sourceStr.indexOf(firstStr);
    			if (first < 0) {
    				return "";
    			}
    			String subSourceStr = sourceStr.substring(first + firstStr.length());
    			int second = subSourceStr.indexOf(secondStr);
    			replaceStr = subSourceStr.substring(0, second);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return replaceStr;
	}
	/**
     * 判断给定字符串是否为空白字符串。 空白的定义如下： <br/>
     * 1、为null <br/>
     * 2、为不可见字符（如空格）<br/>
     * 3、为""<br/>
     * 
     * @param str
     *            要判断的字符串
     * @return 如果为空白，则返回true
     */
    public static boolean isBlank(String str) {
        int length;

        if ((str == null) || "".equals(str.trim()) || (length = str.length()) == 0) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);

            // 只要有一个非空字符即为非空字符串
            if (c != '\u0020' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }

        return true;
    }
    
    
    /**
     * False for a null or empty array, and for a null or empty search string.
     */
    public static boolean containsString(String[] strArray, String string){	
		if(strArray != null && strArray.length > 0 && string!= null && !"".equals(string)){
			//从该数组遍历, 相同就返回true
			for (int i = 0; i <strArray.length; i++) {
				if(string.equals(strArray[i])){
					return true;
				}
			}
		}
		return false;
	}
    /**
     * 全角转换为半角
     */
    public static String toHalfWidth(String input) {
        if (input == null)
            return null;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    } 
    
    /**
	 * 判断是否为短号码（不超过4位的数字，首位不为0）
	 * @param destinationAddress 收信人号码 
	 * @return 短号码返回true, 否则返回false
	 */
	public static boolean isShortNumber(String destinationAddress){
	    	//不为空，不为空字符串，长度小于等于4位，
	    if(destinationAddress != null && !"".equals(destinationAddress)&& destinationAddress.length() <= 4
	    		 //纯数字, 第一位不能是0
		 && destinationAddress.matches("^\\+?[1-9][0-9]*$")){
		 // The pattern also allows a leading '+', which counts toward the four characters. So
		 // "+123" is short and "0123" is not.
		 return true;
	 }
	 return false;
	}
	
	/**
	 * 判断是否为当日
	 * @param date 形如yyyy年MM月dd日的日期字符串
	 * @return 当日返回true, 非当日返回false
	 */
	public static boolean isToday(String date){
		boolean isToday = false;
		// The parser is lenient by default, so an out-of-range day rolls into the next month
		// rather than failing. Unparseable input gives false. Only year and day of year are
		// compared, in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		//当前时间
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
	        
		//所传日期
		Calendar checkDate=Calendar.getInstance();
		try {
			//转换格式
			checkDate.setTime(dateFormat.parse(date));
			//比较年份
			if(checkDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				//比较一年中的第几天
				int checkDay = checkDate.get(Calendar.DAY_OF_YEAR);
				int nowDay = now.get(Calendar.DAY_OF_YEAR);
				//相等就是当日
				if(checkDay - nowDay == 0){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return isToday;
	}
}
