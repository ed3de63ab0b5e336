/*
 * Decodes small integer flag sets and pulls an integer parameter out of a URL. parseUrlParamInt
 * accepts the parameter name only where it stands between two URL delimiters, cutting the string
 * past any false matches. It then hands the delimiter that follows the name to extractUrlValue,
 * which cuts out the value. Every failure becomes -1.
 */
package com.abc.sdk.common.util;

public class UrlParamUtil
{
    
    /**
     * Maps bits 0x2 and 0x4 to three modes: 0 when 0x2 is clear, 1 when 0x2 is set but 0x4 is
     * clear, and 2 when both are set. For example, flags 4 gives 0, 2 gives 1 and 6 gives 2.
     */
    public static int getModeFromFlags(int flags)
    {
        if ((flags & 0x2) == 0)
        {
            return 0;
        }

        if ((flags & 0x4) == 0)
        {
            return 1;
        }

        return 2;
    }

    /**
     * 从给定的url字符串中提取给定参数名称的参数值
     *
     * @param url 待提取参数值的字符串
     * @param paramName 参数名称
     * @return 参数值
     */
    public static int parseUrlParamInt(String url, String paramName)
    {
        if ((url == null) || !url.contains(paramName) || (paramName == null))
        {
            return -1;
        }
        char firstChar = ' ';
        char endChar = ' ';
        int paramIndex = 0;

        // Each pass checks the first occurrence in the remaining string. A match fails if the
        // character before or after it is not / = ? or &, and the string is then cut just after
        // that match. Example with "a?xid=5&id=7" and "id": the match inside "xid" has 'x' before
        // it, so the string becomes "=5&id=7". The next match has '&' before it and '=' after it,
        // so the loop stops.
        while (true)
        {
            paramIndex = url.indexOf(paramName, 0);
            if (paramIndex < 0)
            {
                return -1;
            }

            // A name at the very end has no following character to read and no value.
            if (paramName.length() + paramIndex == url.length())
            {
                return -1;
            }
            // A name at the start has no delimiter before it.
            firstChar = paramIndex > 0 ? url.charAt(paramIndex - 1) : ' ';
            endChar = url.charAt(paramName.length() + paramIndex);

            System.out.println("prefixChar is :" + firstChar + "; suffixChar is :" + endChar);
            if ((isUrlDelimiter(firstChar) && isUrlDelimiter(endChar)))
            {
                break;
            }
            else
            {
                url = url.substring((paramIndex + paramName.length()));
                if (paramName.length() > url.length())
                {
                    return -1;
                }
            }

        }
        url = url.substring(paramIndex);
        // At least one character must follow the name and its delimiter; "id=" alone gives -1.
        if ((paramName.length() + 1) >= url.length())
        {
            return -1;
        }
        System.out.println("I hava find the key in url:" + url);

        try {
            // Continuing the example, extractUrlValue('=', "id=7") returns "7", which parses to 7.
            // A non-numeric value makes parseInt throw, and so does the null returned when the
            // delimiter is '?' or '&'; either way the result is -1.
            String value = extractUrlValue(endChar, url);
            return Integer.parseInt(value);
        }
        catch (Exception e)
        {
        }

        return -1;
    }

    /**
     * Takes the text after the first occurrence of delimiter. After '/' it stops at the next '/'
     * or '?', and after '=' it stops at '&' or '?'. Example: "page/12/x" with '/' gives "12". A
     * stop character at position 0 is ignored (index > 0), and any other delimiter returns null.
     */
    private static String extractUrlValue(char delimiter, String url)
    {
        int index = url.indexOf(delimiter);
        String strValue = url.substring((index + 1));
        if ('/' == delimiter)
        {
            index = strValue.indexOf(delimiter);
            if (index > 0)
            {
                return strValue.substring(0, index);
            }
            index = strValue.indexOf('?');
            if (index > 0)
            {
                return strValue.substring(0, index);
            }

            return strValue;
        }
        if ('=' == delimiter)
        {
            index = strValue.indexOf('&');
            if (index > 0)
            {
                return strValue.substring(0, index);
            }
            index = strValue.indexOf('?');
            if (index > 0)
            {
                return strValue.substring(0, index);
            }

            return strValue;
        }

        return null;
    }

    private static boolean isUrlDelimiter(char paramChar)
    {
        return (paramChar == '/') || (paramChar == '=') || (paramChar == '?') || (paramChar == '&');
    }

    /**
     * 处理外部传入的标志位
     * @param flags
     * @return 始终返回0
     */
    public static int processFlags(int flags) {
        if ((flags & 8) != 0) {
            int flag16 = flags & 16;
        }
        isFlag32Clear(flags);
        return 0;
    }
    
    /**
     * True when bit 32 (0x20) is clear. For example, 33 gives false and 16 gives true.
     */
    public static boolean isFlag32Clear(int flags) {
        return (flags & 32) == 0;
    }

}
